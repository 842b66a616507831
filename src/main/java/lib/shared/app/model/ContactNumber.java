/*
 * Carries a contact's name and phone numbers between Android components as a Parcelable. The
 * Parcel constructor reads the fields back in the order writeToParcel wrote them, name first and
 * then numbers.
 */
package lib.shared.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact's name and its phone numbers.
 */
public class ContactNumber implements Parcelable {
    private final String name;
    private final List<String> numbers;

    public ContactNumber(String name, List<String> numbers) {
        this.name = name;
        // Keeps the caller's list rather than a copy, so later changes to that list show through
        // getNumbers.
        this.numbers = numbers;
    }

    protected ContactNumber(Parcel in) {
        name = in.readString();
        // readStringList fills an existing list, so one is created first.
        numbers = new ArrayList<>();
        in.readStringList(numbers);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeStringList(numbers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by the name CREATOR when unparcelling.
     */
    public static final Creator<ContactNumber> CREATOR = new Creator<ContactNumber>() {
        @Override
        public ContactNumber createFromParcel(Parcel in) {
            return new ContactNumber(in);
        }

        @Override
        public ContactNumber[] newArray(int size) {
            return new ContactNumber[size];
        }
    };

    public String getName() {
        return name;
    }

    public List<String> getNumbers() {
        return numbers;
    }
}
