/*
 * Ways to show a user's name, each paired with an int code that getDisplayNameType maps back to
 * its constant.
 */
package hr.fenmera.adeokds.model;

public enum DisplayNameType {
    FIRST_NAME(0),
    LAST_NAME(1),
    FIRST_AND_LAST(2),
    USERNAME(3),
    NONE(4);

    public int value;

    DisplayNameType(int value) {
        this.value = value;
    }

    public static DisplayNameType getDisplayNameType(int value){
        for(DisplayNameType displayNameType : DisplayNameType.values()){
            if(displayNameType.value == value){
                return displayNameType;
            }
        }
        // An unknown code, such as 7, falls back to FIRST_NAME rather than null.
        return DisplayNameType.FIRST_NAME;
    }
}
