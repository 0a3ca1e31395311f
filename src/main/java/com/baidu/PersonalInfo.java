/*
 * Plain holder for one row of the info table, with one field per column.
 */
package com.baidu;

public class PersonalInfo {
    int id;
    String role;
    String mobile;
    String qq;
    String weixin;
    String officeAddress;
    String homeAddress;
    String email;

    PersonalInfo() {
    }
}
