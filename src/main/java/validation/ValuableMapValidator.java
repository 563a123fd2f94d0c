/*
 * Checks whether a string fully matches a regular expression read from a string resource,
 * compiling the pattern on first use and caching it in a static field.
 */
package validation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import o.o.joey.R;
import o.o.joey.Stringer.StringMaster;

public class ValuableMapValidator {
    private static Pattern valuablePattern;

    private static void initPattern() {
        if (valuablePattern == null) {
            String str = StringMaster.getString(R.string.valuable_map);
            valuablePattern = Pattern.compile(str);
        }
    }

    public static boolean isValuable(String input) {
        initPattern();
        // Null or empty input returns false; otherwise matches() requires the whole string, not
        // just a part of it, to fit the pattern.
        if (StringUtils.isEmpty(input)) {
            return false;
        }

        Matcher m = valuablePattern.matcher(input);
        if (m.matches()) {
            return true;
        }

        return false;
    }
}
