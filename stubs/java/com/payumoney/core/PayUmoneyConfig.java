// Stand-in for the PayUmoney SDK (not served): PayUmoneyConfig.
package com.payumoney.core;

/**
 * Process-wide checkout settings: the text of the checkout's done button and its screen title.
 */
public class PayUmoneyConfig {
    private static PayUmoneyConfig instance;

    private String doneButtonText;
    private String payUmoneyActivityTitle;

    public static synchronized PayUmoneyConfig getInstance() {
        if (instance == null) {
            instance = new PayUmoneyConfig();
        }
        return instance;
    }

    public void setDoneButtonText(String doneButtonText) {
        this.doneButtonText = doneButtonText;
    }

    public void setPayUmoneyActivityTitle(String payUmoneyActivityTitle) {
        this.payUmoneyActivityTitle = payUmoneyActivityTitle;
    }

    public String getDoneButtonText() {
        return doneButtonText;
    }

    public String getPayUmoneyActivityTitle() {
        return payUmoneyActivityTitle;
    }
}
