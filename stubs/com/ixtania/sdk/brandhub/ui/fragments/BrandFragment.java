// Stand-in for the brand hub SDK (not served by the registry): the brand screen, an empty
// fragment.
package com.ixtania.sdk.brandhub.ui.fragments;

import androidx.fragment.app.Fragment;

public class BrandFragment extends Fragment {

    public boolean isFullScreenRequired() {
        return false;
    }
}
