package genderstep;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import app.registration3.BasicRegistrationInformation;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.GenderIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.SearchGenderIdentifier;
import com.example.myapp.R;
import com.example.myapp.UserInterface.Shared.BaseFragment;

/**
 * First registration step: the user's own gender and the gender searched for. Continue stores
 * both in BasicRegistrationInformation, which moves on to the age step once both are set.
 */
public class FirstRegistrationStepGenderFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.registration_gender_step, container, false);
        RadioGroup gender = rootView.findViewById(R.id.registration_gender_group);
        RadioGroup searchGender = rootView.findViewById(R.id.registration_search_gender_group);
        BasicRegistrationInformation info = BasicRegistrationInformation.getInstance();
        gender.check(info.getGender() == GenderIdentifier.FEMALE ? R.id.registration_gender_female : R.id.registration_gender_male);
        rootView.findViewById(R.id.registration_step_continue).setOnClickListener(v -> {
            info.setGender(gender.getCheckedRadioButtonId() == R.id.registration_gender_female
                    ? GenderIdentifier.FEMALE : GenderIdentifier.MALE);
            int searched = searchGender.getCheckedRadioButtonId();
            if (searched != View.NO_ID) {
                info.setSearchGender(searched == R.id.registration_search_gender_male ? SearchGenderIdentifier.MALE
                        : searched == R.id.registration_search_gender_female ? SearchGenderIdentifier.FEMALE
                        : SearchGenderIdentifier.BOTH);
            }
            info.startNextRegistrationStep2();
        });
        return rootView;
    }
}
