// Stand-in for MultiContactPicker's com.wafflecopter.multicontactpicker.ContactResult (not served):
// one picked contact with its phone numbers.
package com.wafflecopter.multicontactpicker;

import com.wafflecopter.multicontactpicker.RxContacts.PhoneNumber;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactResult implements Serializable {

    /**
     * Stored but never returned here; the library's ContactResult has getContactID.
     */
    private final String contactID;
    private final String displayName;
    private final ArrayList<PhoneNumber> phoneNumbers;

    public ContactResult(String contactID, String displayName, List<PhoneNumber> phoneNumbers) {
        this.contactID = contactID;
        this.displayName = displayName;
        this.phoneNumbers = new ArrayList<>(phoneNumbers);
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }
}
