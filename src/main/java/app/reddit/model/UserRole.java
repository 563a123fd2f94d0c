package app.reddit.model;

import app.json.UnknownEnumException;

/**
 * Maps role labels to constants: each label is the lowercased constant name, except NORMAL, whose
 * label is the text "null".
 */
public enum UserRole {
  NORMAL("null"),
  MODERATOR,
  ADMIN,
  SPECIAL;

  private String label;

  UserRole() {
    label = name().toLowerCase();
  }

  UserRole(String label) {
    this.label = label;
  }
  
  public String getLabel() {
    return label;
  }

  /**
   * Both a null label and the text "null" give NORMAL; other labels match ignoring case, and an
   * unmatched label throws.
   */
  public static UserRole fromLabel(String label) {
    if (label == null) {
      return NORMAL;
    }

    for (UserRole type : values()) {
      if (type.getLabel().equalsIgnoreCase(label)) {
        return type;
      }
    }
    
    throw new UnknownEnumException(UserRole.class, label);
  }
}
