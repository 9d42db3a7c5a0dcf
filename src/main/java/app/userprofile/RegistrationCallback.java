package app.userprofile;

import com.example.myapp.DataServices.DataTransferObjects.AddressDetailsDto;
import com.example.myapp.DataServices.DataTransferObjects.ValidateRegistrationRequestDto;
import com.example.myapp.RegistrationFlow;
import com.example.myapp.MainActivity;
import com.example.myapp.NavigationManager;

/**
 * Receives registration validation and address results started by the registration button.
 */
class RegistrationCallback implements RegistrationFlow.DeviceLocationListener
{
    final ProfileClickListener clickListener;
    /**
     * Holds the click listener that created it.
     */
    RegistrationCallback(ProfileClickListener clickListener){this.clickListener = clickListener;}

    /*
     * Hides the loading symbol as the registration request is not valid
     * @param registrationRequest - The registration request with user data and state
     */
    @Override
    public void onRegistrationInvalid(ValidateRegistrationRequestDto registrationRequest)
    {
        NavigationManager.getInstance().hideLoadingSymbol();
    }

    /*
     * Continues with the validated registration request
     * @param registrationRequest - The registration request with valid device data
     */
    @Override
    public void onRegistrationValid(ValidateRegistrationRequestDto registrationRequest)
    {
        // Only a valid request starts the registration.
        MainActivity.getInstance().getSingleton().updateUserProfileLocation(registrationRequest);
    }

    @Override
    public void onAddressDetailsResult(AddressDetailsDto addressDetailsDto)
    {
        // A null result is ignored and changes nothing on screen.
        if(addressDetailsDto != null){
            NavigationManager.getInstance().showLoadingSymbolWithDelay(false, false);
            // The loading symbol is shown before the address details are opened.
            MainActivity.getInstance().getSingleton().validateAddressDetails(addressDetailsDto, true);
        }
    }
}
