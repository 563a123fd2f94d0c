// Stand-in for JRAW's Thing: any object with a Reddit id and fullname (t1_, t2_, t3_, t4_, t5_ ...).
package net.dean.jraw.models;

import com.fasterxml.jackson.databind.JsonNode;

public abstract class Thing extends JsonModel {
    public Thing(JsonNode dataNode) {
        super(dataNode);
    }

    public String getId() {
        return data("id");
    }

    public String getFullName() {
        return data("name");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        String name = getFullName();
        return name != null && name.equals(((Thing) o).getFullName());
    }

    @Override
    public int hashCode() {
        String name = getFullName();
        return name == null ? 0 : name.hashCode();
    }
}
