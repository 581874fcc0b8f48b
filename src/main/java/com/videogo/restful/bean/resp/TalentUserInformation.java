/*
 * Adds to the user profile fields a public list of VodInfo entries, which starts null.
 */
package com.videogo.restful.bean.resp;

import java.util.List;

public class TalentUserInformation extends UserInformation {

    public List<VodInfo> vodList;

    public TalentUserInformation() {

    }

}
