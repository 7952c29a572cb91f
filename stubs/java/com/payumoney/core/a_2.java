// Stand-in for the PayUmoney SDK (not served): PayUmoneyConfig, under the shrunk name the app calls.
package com.payumoney.core;

/**
 * Process-wide checkout settings: the text of the checkout's done button and its screen title.
 */
public class a_2 {
    private static a_2 instance;

    private String doneButtonText;
    private String payUmoneyActivityTitle;

    /** getInstance */
    public static synchronized a_2 c() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /** setDoneButtonText */
    public void o(String doneButtonText) {
        this.doneButtonText = doneButtonText;
    }

    /** setPayUmoneyActivityTitle */
    public void p(String payUmoneyActivityTitle) {
        this.payUmoneyActivityTitle = payUmoneyActivityTitle;
    }

    public String getDoneButtonText() {
        return doneButtonText;
    }

    public String getPayUmoneyActivityTitle() {
        return payUmoneyActivityTitle;
    }
}
