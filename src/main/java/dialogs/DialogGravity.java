package dialogs;

import com.afollestad.materialdialogs.GravityEnum;

/**
 * Where a ResultDialog places its title and button, the same values as material-dialogs'
 * GravityEnum, which it hands on.
 */
public enum DialogGravity {
    CENTER(GravityEnum.CENTER);

    final GravityEnum value;

    DialogGravity(GravityEnum value) {
        this.value = value;
    }
}
