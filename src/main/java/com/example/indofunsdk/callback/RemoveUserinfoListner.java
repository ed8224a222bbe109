/*
 * Callback that carries the removed entry's index together with a saved-accounts list, so the
 * receiver can refresh its dropdown.
 */
package com.example.indofunsdk.callback;

import com.example.indofunsdk.model.SdkAccountInfo;

import java.util.List;

/**
 * Told which saved account the user deleted from the accounts dropdown.
 */
public interface RemoveUserinfoListner {

    public void removeuserinfosuccess(int index, List<SdkAccountInfo> listArr);
}
