/*
 * Shows a searchable list of employees (name, designation and profile picture) in a RecyclerView
 * and reports which one the user taps. The full list and the shown list start out as the same
 * ArrayList. The Filter from getFilter builds a name-matched subset on a worker thread, and
 * publishResults swaps that subset in as the shown list. When the shown list is empty, the adapter
 * still reports one row of a separate view type, which onCreateViewHolder inflates as the "nothing
 * yet" layout and onBindViewHolder fills with a message. Taps are forwarded to the
 * EmployeeSelectListener given to the constructor.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.leave.util.AppUtils;
import in.belralia.leaveapplication.R;
import in.belralia.leaveapplication.model.PersonModel;

import java.util.ArrayList;
import java.util.List;

public class EmployeeAllocationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private final EmployeeSelectListener listener;
    /**
     * Every person the adapter knows about; filtering reads from this list and replaceData and
     * clearData change it in place.
     */
    private ArrayList<PersonModel> allPersons;
    /**
     * The rows actually bound; it is the same object as allPersons until a non-empty filter query
     * replaces it with a new subset list.
     */
    private List<PersonModel> displayedPersons;
    private final Activity activity;

    public EmployeeAllocationAdapter(Activity activity, ArrayList<PersonModel> persons, EmployeeSelectListener listener) {
        this.activity = activity;

        this.allPersons = persons;
        this.listener = listener;
        displayedPersons = persons;
    }

    @Override
    public int getItemCount() {
        // Never returns 0, so an empty list still yields one row for the empty-state view: 0
        // people gives 1, 3 people gives 3.
        return displayedPersons.size() > 0 ? displayedPersons.size() : 1;
    }

    /**
     * Clears and refills allPersons in place. Because displayedPersons refers to that same list
     * until a non-empty filter runs, the new people appear on the notify that follows.
     */
    public void replaceData(ArrayList<PersonModel> persons) {
        allPersons.clear();
        allPersons.addAll(persons);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the empty view type when nothing is shown; otherwise the default
        // type from the base class is used, which the code below treats as an employee row.
        if (displayedPersons.size() == 0) {
            return 77777;
        }
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The view type decides the layout, so the holder cast in onBindViewHolder must match the
        // type reported for that position.
        if (viewType == 77777)
            return new EmptyStateViewHolder(inflater.inflate(R.layout.nothing_yet, parent, false));

        return new EmployeeAllocationViewHolder(inflater.inflate(R.layout.row_employee_list_to_allocate_leave, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        if (getItemViewType(position) == 77777) {
            ((EmptyStateViewHolder) viewHolder).messageText.setText("No Employees Found");
        } else {
            EmployeeAllocationViewHolder holder = (EmployeeAllocationViewHolder) viewHolder;
            PersonModel person = displayedPersons.get(position);
            holder.nameText.setText(person.getName());
            holder.designationText.setText(person.getDesignation());


            if (person.getProfileImage() != null && person.getProfileImage().trim().length() > 0) {
                // A non-blank image string is loaded with the profile placeholder as fallback;
                // null or blank values take the overload without a source, which only receives the
                // placeholder.
                AppUtils.loadImage(activity, person.getProfileImage(), holder.profileImageView, ContextCompat.getDrawable(activity, R.drawable.img_module_user_profile));
            } else {
                AppUtils.loadImage(activity, holder.profileImageView, ContextCompat.getDrawable(activity, R.drawable.img_module_user_profile));
            }


            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the tap happens, not when the row was bound, so
                    // the person reported matches the row's current place after the list has
                    // shifted.
                    listener.onPersonSelected(displayedPersons.get(holder.getAdapterPosition()), holder.getAdapterPosition());

                }
            });

        }
    }

    /**
     * Empties allPersons in place; the shown list follows only while it is still the same object,
     * and an empty list then renders as the single empty-state row.
     */
    public void clearData() {
        allPersons.clear();
        notifyDataSetChanged();
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                // A query such as "an" keeps both "Anita" and "Rohan", because the check is a
                // case-insensitive substring match on the name.
                String charString = charSequence.toString();

                // This runs on a worker thread, so it fills a local of the same name; only
                // publishResults, on the main thread, replaces the shown list.
                List<PersonModel> displayedPersons;
                if (charString.isEmpty()) {
                    // An empty query restores the full list itself rather than a copy, so the two
                    // lists become one object again.
                    displayedPersons = allPersons;
                } else {

                    List<PersonModel> filteredList = new ArrayList<>();
                    for (PersonModel person : allPersons) {
                        if (person.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(person);
                        }
                    }

                    displayedPersons = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = displayedPersons;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast holds because performFiltering only ever returns allPersons or a new
                // ArrayList.
                displayedPersons = (ArrayList<PersonModel>) filterResults.values;
                // Notifies the whole data set because a filter can add and remove rows anywhere.
                notifyDataSetChanged();

            }
        };
    }


    public interface EmployeeSelectListener {
        void onPersonSelected(PersonModel person, int position);
    }

    /**
     * Looks up the row's views once when the holder is created, so binding a recycled row only
     * sets values.
     */
    public class EmployeeAllocationViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        ImageView profileImageView;
        TextView nameText, designationText;

        EmployeeAllocationViewHolder(View view) {
            super(view);
            rootLayout = (RelativeLayout) view.findViewById(R.id.rl_root);
            profileImageView = (ImageView) view.findViewById(R.id.iv_user_profile_image);
            nameText = (TextView) view.findViewById(R.id.tv_person_name);
            designationText = (TextView) view.findViewById(R.id.tv_person_designation);

        }
    }

    public class EmptyStateViewHolder extends RecyclerView.ViewHolder {

        TextView messageText;

        EmptyStateViewHolder(View view) {
            super(view);
            messageText = (TextView) view.findViewById(R.id.tvAlertMessage);
        }
    }
}
