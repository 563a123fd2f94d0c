/*
 * Checks whether a whole string matches a regular expression taken from a string resource. The
 * pattern is compiled once on the first call and reused afterwards, and blank input is never
 * valid.
 */
package app.validation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import o.o.joey.R;
import o.o.joey.Stringer.StringMaster;

import org.apache.commons.lang3.StringUtils;

public class InputPatternChecker {

    private static Pattern pattern;

    private static void initPattern() {
        if(pattern == null) {
            pattern = Pattern.compile(StringMaster.getString(R.string.valuable_map));
        }
    }

    public static boolean isValid(String input){
        initPattern();
        if(StringUtils.isBlank(input)){
            return false;
        }
        Matcher matcher = pattern.matcher(input);
        return matcher.matches();
    }
}
