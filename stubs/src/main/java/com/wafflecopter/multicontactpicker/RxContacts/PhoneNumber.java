// Stand-in for MultiContactPicker's com.wafflecopter.multicontactpicker.RxContacts.PhoneNumber (not served).
package com.wafflecopter.multicontactpicker.RxContacts;

import java.io.Serializable;

public class PhoneNumber implements Serializable {

    /**
     * No getter returns this here; the library's PhoneNumber has getTypeLabel.
     */
    private final String typeLabel;
    private final String number;

    public PhoneNumber(String typeLabel, String number) {
        this.typeLabel = typeLabel;
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
