/*
 * Plain bean that Gson reads and writes for the saved-accounts list; Gson fills both fields by
 * their names, so renaming a field breaks lists that are already saved.
 */
package com.example.indofunsdk.model;

/**
 * One saved login, kept in the accounts list as JSON.
 */
public class SdkAccountInfo {
    private String account;
    private String password;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
