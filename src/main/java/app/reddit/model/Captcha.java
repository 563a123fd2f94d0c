/*
 * Represents a captcha by its id and builds its image URL from the encoded id once, at
 * construction. Equality and hashing use only the id, so two captchas with equal ids compare equal
 * and share a hash code.
 */
package app.reddit.model;

import app.json.TextUtils2;

import java.net.URL;

public final class Captcha {
  private final String   id;
  private final URL      imageUrl;

  public Captcha(String id) {
     this.id         = id;
     this.imageUrl   = TextUtils2.toUrl("https://www.reddit.com/captcha/" + TextUtils2.encode(id) + ".png");
  }
  
  public String getId() {
     return id;
  }

  public URL getImageUrl() {
     return imageUrl;
  }

  @Override
  public boolean equals(Object ob) {
     if (this == ob) {
        return true;
     }
     
     if (ob == null || getClass() != ob.getClass()) {
        return false;
     }

     Captcha other = (Captcha) ob;
     // A null id equals only another null id.
     return !(id != null ? ! id.equals(other.id) : other.id != null);
  }

  @Override
  public int hashCode() {
      return id != null ? id.hashCode() : 0;
  }

  @Override
  public String toString() {
     return "Captcha {id='" + id + "', imageUrl=" + imageUrl + '}';
  }
}
