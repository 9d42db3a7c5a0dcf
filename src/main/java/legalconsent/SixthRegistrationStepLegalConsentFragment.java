/*
 * Ties a consent checkbox to the continue button and, on continue, records the consent in
 * BasicRegistrationInformation before requesting the next registration step.
 */
package legalconsent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import app.registration3.BasicRegistrationInformation;
import com.example.myapp.LayoutIds2;
import com.example.myapp.ResourceIds;
import com.example.myapp.UserInterface.Shared.BaseFragment;

/**
 * Registration step shown when the config asks for legal consent and the user is not yet
 * registered: the terms must be accepted, then BasicRegistrationInformation starts the
 * registration.
 */
public class SixthRegistrationStepLegalConsentFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds2.registrationLegalConsentStep, container, false);
        CheckBox accepted = rootView.findViewById(ResourceIds.registrationLegalConsentCheck);
        // Restores a consent given earlier, for example after coming back to this step.
        accepted.setChecked(BasicRegistrationInformation.getInstance().hasLegalsConsented());
        View accept = rootView.findViewById(ResourceIds.registrationStepContinue);
        // The enabled state follows the box from the start and on every change, so continue only
        // responds while the box is checked.
        accept.setEnabled(accepted.isChecked());
        accepted.setOnCheckedChangeListener((button, checked) -> accept.setEnabled(checked));
        accept.setOnClickListener(v -> {
            // Records true because the button is enabled only while the box is checked.
            BasicRegistrationInformation.getInstance().setLegalsConsented(true);
            BasicRegistrationInformation.getInstance().startNextRegistrationStep();
        });
        return rootView;
    }
}
