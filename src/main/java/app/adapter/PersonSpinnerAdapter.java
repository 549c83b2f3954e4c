/*
 * Supplies the rows for a person picker, used both for the selected item and for the drop-down
 * list. Both view methods delegate to one builder that inflates the given layout and fills in the
 * name, plus the designation and profile image for real entries. Position 0 is handled as a prompt
 * row: no image or designation, secondary text color, and disabled so it cannot be picked.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.leave.util.AppUtils;
import in.belralia.leaveapplication.R;
import in.belralia.leaveapplication.model.PersonModel;

import java.util.ArrayList;
import java.util.List;

public class PersonSpinnerAdapter extends ArrayAdapter<PersonModel> {
    private final Activity activity;
    private final LayoutInflater inflater;
    private final int layoutResId;
    private final List<PersonModel> persons;

    public PersonSpinnerAdapter(Activity activity, int resource, ArrayList<PersonModel> persons) {
        // The 0 text view id is not used for binding because both getView and getDropDownView are
        // overridden to build rows themselves.
        super(activity, resource, 0, persons);
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        layoutResId = resource;
        this.persons = persons;
    }

    private View getCustomizeView(final int position, View rowView, @NonNull ViewGroup parent) {
        // A new row is inflated on every call; the rowView passed in is overwritten rather than
        // reused.
        rowView = inflater.inflate(layoutResId, parent, false);

        ImageView profileImageView = (ImageView) rowView.findViewById(R.id.iv_user_profile_image);
        TextView nameText = (TextView) rowView.findViewById(R.id.tv_person_name);
        TextView designationText = (TextView) rowView.findViewById(R.id.tv_person_designation);

        PersonModel person = persons.get(position);
        nameText.setText(person.getName());

        // Only entries after the first show a designation and an image, so position 0 looks like a
        // prompt rather than a person.
        if (position > 0) {
            designationText.setText(person.getDesignation());

            if (person.getProfileImage() != null && person.getProfileImage().trim().length() > 0) {
                // A non-blank image string is loaded with the profile placeholder as fallback;
                // otherwise only the placeholder is set.
                AppUtils.loadImage(activity, person.getProfileImage(), profileImageView, ContextCompat.getDrawable(activity, R.drawable.img_module_user_profile));
            } else {
                AppUtils.loadImage(activity, profileImageView, ContextCompat.getDrawable(activity, R.drawable.img_module_user_profile));
            }
            profileImageView.setVisibility(View.VISIBLE);
            designationText.setVisibility(View.VISIBLE);
        } else {
            profileImageView.setVisibility(View.GONE);
            designationText.setVisibility(View.GONE);
        }

        int color;

        // The prompt row's name uses the secondary text color, and all other rows use the primary
        // color.
        if (position == 0) {
            color = ContextCompat.getColor(activity, R.color.colorSecondaryText);
        } else {
            color = ContextCompat.getColor(activity, R.color.colorPrimaryText);
        }

        nameText.setTextColor(color);

        return rowView;
    }

    @Override
    public View getDropDownView(int position, View rowView, @NonNull ViewGroup parent) {

        return getCustomizeView(position, rowView, parent);
    }

    @NonNull
    @Override
    public View getView(int position, View rowView, @NonNull ViewGroup parent) {
        return getCustomizeView(position, rowView, parent);
    }

    @Override
    public boolean isEnabled(int position) {
        // Disables position 0 so the prompt cannot be chosen from the drop-down; every other
        // position is selectable.
        return position != 0;
    }
}
