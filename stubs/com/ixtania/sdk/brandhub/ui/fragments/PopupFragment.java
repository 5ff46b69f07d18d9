// Stand-in for the brand hub SDK (not served by the registry): its popup screen, an empty
// fragment; with no brands to show it is never opened.
package com.ixtania.sdk.brandhub.ui.fragments;

import androidx.fragment.app.Fragment;

public class PopupFragment extends Fragment {
}
