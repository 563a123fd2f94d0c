package app.filter3;

// Base for the toggleable filters that hide posts by their link type.
public abstract class TypeFilter extends ToggleFilter {

}
