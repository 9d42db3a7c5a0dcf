/*
 * Shows the own-gender and searched-gender radio groups and, on continue, writes the checked
 * choices into the shared BasicRegistrationInformation before asking it for the next step.
 */
package genderstep;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import app.registration3.BasicRegistrationInformation;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.GenderIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.SearchGenderIdentifier;
import com.example.myapp.LayoutIds2;
import com.example.myapp.ResourceIds;
import com.example.myapp.UserInterface.Shared.BaseFragment;

/**
 * First registration step: the user's own gender and the gender searched for. Continue stores
 * both in BasicRegistrationInformation, which moves on to the age step once both are set.
 */
public class FirstRegistrationStepGenderFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds2.registrationGenderStep, container, false);
        RadioGroup gender = rootView.findViewById(ResourceIds.registrationGenderGroup);
        RadioGroup searchGender = rootView.findViewById(ResourceIds.registrationSearchGenderGroup);
        BasicRegistrationInformation info = BasicRegistrationInformation.getInstance();
        // Only a stored FEMALE preselects the female button; any other value, including none set,
        // preselects male.
        gender.check(info.getGender() == GenderIdentifier.FEMALE ? ResourceIds.registrationGenderFemale : ResourceIds.registrationGenderMale);
        rootView.findViewById(ResourceIds.registrationStepContinue).setOnClickListener(v -> {
            // Any checked id other than the female button, even no selection, is stored as MALE.
            info.setGender(gender.getCheckedRadioButtonId() == ResourceIds.registrationGenderFemale
                    ? GenderIdentifier.FEMALE : GenderIdentifier.MALE);
            int searched = searchGender.getCheckedRadioButtonId();
            // With nothing checked, the stored search gender is left as it was, but the next step
            // is still requested.
            if (searched != View.NO_ID) {
                // The male and female buttons map directly; any other checked button becomes BOTH.
                info.setSearchGender(searched == ResourceIds.registrationSearchGenderMale ? SearchGenderIdentifier.MALE
                        : searched == ResourceIds.registrationSearchGenderFemale ? SearchGenderIdentifier.FEMALE
                        : SearchGenderIdentifier.BOTH);
            }
            // Called after both setters, so the step logic sees the values just chosen.
            info.startNextRegistrationStep();
        });
        return rootView;
    }
}
