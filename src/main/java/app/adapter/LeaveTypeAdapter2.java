/*
 * Displays leave types as rows showing available against allocated days, or a single placeholder
 * row when the list is empty. getItemCount and getItemViewType together switch to the placeholder:
 * an empty list still reports one item whose view type is NULL_LIST. For that type,
 * onCreateViewHolder inflates the empty-state layout and onBindViewHolder fills it with a message.
 * Rows titled "Total" get an accent style, and every other row has that style reset because
 * holders are reused.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import in.belralia.leaveapplication.R;
import in.belralia.leaveapplication.model.LeaveTypeModel;

import java.util.ArrayList;

public class LeaveTypeAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced by the list passed to the constructor. The adapter keeps that same list object, so
     * it reads whatever the caller's list holds at bind time.
     */
    ArrayList<LeaveTypeModel> leaveTypes = new ArrayList<>();
    /**
     * View type for the placeholder row. It differs from the 0 that the default getItemViewType
     * returns for data rows.
     */
    private final static int NULL_LIST = 77777;
    private final Activity activity;

    @Override
    public int getItemCount() {
        // Reports one item for an empty list so the placeholder row has a position to bind; for
        // example, 0 entries give 1 and 4 entries give 4.
        return leaveTypes.size() > 0 ? leaveTypes.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (leaveTypes.size() == 0) {
            return NULL_LIST;
        }
        return super.getItemViewType(position);
    }

    public LeaveTypeAdapter2(Activity activity,ArrayList<LeaveTypeModel> postList) {
        this.activity = activity;
        this.leaveTypes = postList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == NULL_LIST) {
            return new EmptyStateHolder(inflater.inflate(R.layout.nothing_yet, parent, false));
        }
        return new LeaveRowHolder(inflater.inflate(R.layout.row_leave_type_with_pending_days, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == NULL_LIST) {
            EmptyStateHolder emptyStateHolder = (EmptyStateHolder) holder;
            // The empty state shows only the message; its image is removed from the layout.
            emptyStateHolder.image.setVisibility(View.GONE);
            emptyStateHolder.messageText.setText("No Leave Allocation");
            emptyStateHolder.messageText.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimaryLight));

            return;
        }

        LeaveRowHolder leaveHolder = (LeaveRowHolder) holder;
        // Reached only when the list is non-empty, so position indexes a real entry.
        LeaveTypeModel leaveTypeModel = leaveTypes.get(position);

        leaveHolder.leaveTypeText.setText(leaveTypeModel.getLeaveType());
        // Shows available over allocated days; for example, 3 and 10 give "3 / 10".
        leaveHolder.leaveCountText.setText(leaveTypeModel.getAvailableDays()+" / "+leaveTypeModel.getAllocatedDays());

        if (leaveTypeModel.getLeaveType().equals("Total")) {
            leaveHolder.rootLayout.setBackground(ContextCompat.getDrawable(activity,R.drawable.bg_total_leaves));

            leaveHolder.leaveTypeText.setTextColor(ContextCompat.getColor(activity,R.color.colorAccent));
            leaveHolder.leaveCountText.setTextColor(ContextCompat.getColor(activity,R.color.colorAccent));
        } else {
            // Clears the Total styling explicitly because a recycled holder may previously have
            // shown the Total row.
            leaveHolder.rootLayout.setBackground(null);

            leaveHolder.leaveTypeText.setTextColor(ContextCompat.getColor(activity,android.R.color.white));
            leaveHolder.leaveCountText.setTextColor(ContextCompat.getColor(activity,android.R.color.white));
        }
    }

    public class LeaveRowHolder extends RecyclerView.ViewHolder {

        LinearLayout rootLayout;
        TextView leaveTypeText;
        TextView leaveCountText;

        public LeaveRowHolder(View itemView) {
            super(itemView);

            rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_root);
            leaveTypeText = (TextView) itemView.findViewById(R.id.tv_leave_type);
            leaveCountText = (TextView) itemView.findViewById(R.id.tv_leave_count);
        }
    }


    public class EmptyStateHolder extends RecyclerView.ViewHolder {

        ImageView image;

        TextView messageText;

        EmptyStateHolder(View itemView) {

            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.img);

            messageText = (TextView) itemView.findViewById(R.id.tvAlertMessage);
        }
    }
}
