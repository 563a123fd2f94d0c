/*
 * Names a set of distinct strings, filled by create() from varargs or by addValue, which returns
 * false for a value already present. Equality and hashing use only the name, so hash collections
 * treat same-named sets as one whatever their values.
 */
package app.markdown;

import java.util.HashSet;
import java.util.Set;

public class NamedSet {
    private String name;
    private Set<String> values;

    public NamedSet(String name) {
        this.name = name;
        this.values = new HashSet<>();
    }

    public static NamedSet create(String name, String... values) {
        NamedSet namedSet = new NamedSet(name);
        for (String value : values) {
            namedSet.addValue(value);
        }
        return namedSet;
    }

    public boolean addValue(String value) {
        return values.add(value);
    }

    /**
     * Returns the set the object holds, so changes made through it affect this NamedSet.
     */
    public Set<String> getValues() {
        return values;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NamedSet namedSet = (NamedSet) o;

        return name.equals(namedSet.name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
