/*
 * Fragment base class whose isDismissible answers false unless a subclass overrides it.
 */
package com.example.myapp.UserInterface.Shared;

import androidx.fragment.app.Fragment;

public class BaseCardFragment extends Fragment {
    public boolean isDismissible(){
        return false;
    }

}
