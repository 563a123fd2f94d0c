/*
 * Defines the inbox tabs and their fixed order. Each constant's label is read from a string
 * resource and lowercased, and it is the value passed to and compared by the message screens. Its
 * tab title is built from the constant name.
 */
package app.message;

import java.util.ArrayList;
import java.util.List;

import o.o.joey.MyApplication;
import o.o.joey.R;

import org.apache.commons.lang3.StringUtils;

public enum MessageFilter {
    ALL(R.string.messages_all_where), UNREAD(R.string.messages_unread), MESSAGES(R.string.messages_messages), SENT(R.string.messages_sent), MENTIONS(R.string.messages_mentions);
    private final int labelResId;

    MessageFilter(int labelResId) {
        this.labelResId = labelResId;
    }

    /**
     * Labels come out in declaration order, so index i matches MessageFilter.values()[i] and pager
     * position i.
     */
    public static List<String> getNames() {
        MessageFilter[] values = MessageFilter.values();
        List<String> names = new ArrayList<>();

        for (MessageFilter value : values) {
            names.add(value.getLabel());
        }
        return names;
    }


    /**
     * The title ignores the resource: SENT becomes "sent" and then "Sent".
     */
    public String getTitle() {
        return StringUtils.capitalize(name().toLowerCase());
    }

    public String getLabel() {
        return MyApplication.getInstance().getApplicationContext().getString(labelResId).toLowerCase();
    }

}
