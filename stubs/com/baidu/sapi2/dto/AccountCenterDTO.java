// Stand-in for the account sign-in SDK (not available): the account-centre request.
package com.baidu.sapi2.dto;

import java.util.ArrayList;
import java.util.List;

public class AccountCenterDTO {
    public static final String HIDE_PERSONAL_DATA = "hide_personal_data";
    public String bduss;
    public final List<String> paramsList = new ArrayList<>();
}
