/*
 * Shows a date picker for the user's birth date, limited to ages 18 to 99 and starting on the date
 * stored earlier, or else on the day exactly 18 years back. Continue writes the picked day to the
 * shared registration singleton and then asks it to start the next step.
 */
package agestep;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import app.registration3.BasicRegistrationInformation;
import com.example.myapp.LayoutIds2;
import com.example.myapp.ResourceIds;
import com.example.myapp.UserInterface.Shared.BaseFragment;

import java.util.Calendar;

/**
 * Second registration step (tagged SecondRegistrationStepAgeFragment): the date of birth.
 * Continue stores it in BasicRegistrationInformation, which moves on to the location step.
 */
public class AgeRegistrationFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds2.registrationAgeStep, container, false);
        DatePicker picker = rootView.findViewById(ResourceIds.registrationBirthDate);
        Calendar shown = Calendar.getInstance();
        if (BasicRegistrationInformation.getInstance().getBirthDate() != null) {
            shown.setTime(BasicRegistrationInformation.getInstance().getBirthDate());
        } else {
            // With nothing stored yet, the picker opens on the latest allowed date, the same value
            // the maximum is set to below.
            shown.add(Calendar.YEAR, -18);
        }
        // Calendar months are 0-based, as are DatePicker months, so no conversion is needed.
        picker.updateDate(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
        // ages 18 to 99, as the overview form's birthday picker allows
        Calendar earliest = Calendar.getInstance();
        earliest.add(Calendar.YEAR, -99);
        Calendar latest = Calendar.getInstance();
        latest.add(Calendar.YEAR, -18);
        picker.setMinDate(earliest.getTimeInMillis());
        picker.setMaxDate(latest.getTimeInMillis());
        rootView.findViewById(ResourceIds.registrationStepContinue).setOnClickListener(v -> {
            Calendar birthDate = Calendar.getInstance();
            // Clearing drops the current time of day, so the stored date is midnight of the picked
            // day rather than carrying the click's hours, minutes and milliseconds.
            birthDate.clear();
            birthDate.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            BasicRegistrationInformation.getInstance().setBirthDate(birthDate.getTime());
            // The date is stored before the next step starts.
            BasicRegistrationInformation.getInstance().startNextRegistrationStep();
        });
        return rootView;
    }
}
