// Stand-in for the brand hub SDK (not served by the registry): told when the user taps an item.
package com.ixtania.sdk.brandhub;

import java.util.ArrayList;

public interface OnBrandHubItemClickListener {

    void onBrandHubItemClick(IBrandHubItem item, int position);

    void onBrandHubItemClickInList(ArrayList<IBrandHubItem> items, int position);
}
