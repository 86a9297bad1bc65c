// Stand-in for the sub-account module's sub-account entry ({"id":"..","name":"..","phone":".."}).
package com.fenvolin.jalbelor.subaccount.ui.model;

public class SubAccountInfo {
    public String id;
    public String name;
    public String phone;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getPhone() { return phone; }
}
