/*
 * Mutable record of twenty-one public string, int and long fields, serialised in one pass by
 * a(int) into a JSONObject in declaration order, with the text field d shortened on the way.
 */
package cn.jiguang.commons.a;

import apkmanager.stringen.v1.Hd0037a65;

import org.json.JSONException;
import org.json.JSONObject;

public final class ad {
  public String a;
  
  public String b;
  
  public String c;
  
  public String d;
  
  public int e;
  
  public String f;
  
  public long g;
  
  public long h;
  
  public long i;
  
  public long j;
  
  public int k;
  
  public String l;
  
  public String m;
  
  public long n;
  
  public long o;
  
  public long p;
  
  public long q;
  
  public long r;
  
  public int s;
  
  public int t;
  
  public int u;
  
  /**
   * A null string field is left out of the result, since org.json removes a key when put receives
   * a null value, and any JSONException makes the whole call return null.
   */
  public final JSONObject a(int mode) {
    try {
      JSONObject object = (new JSONObject()).put(Hd0037a65._se_v1("").intern(), this.a)
          .put(Hd0037a65._se_v1("").intern(), this.b)
          .put(Hd0037a65._se_v1("").intern(), this.c);
      String key = Hd0037a65._se_v1("").intern();
      // d must not be null: its length is read directly, and the NullPointerException that would
      // follow is not caught by the JSONException handler. A 200-character d keeps its first 128
      // characters, while one of exactly 128 is kept whole because the test is strict.
      CharSequence content = this.d;
      // the text is cut to at most 128 characters
      return object.put(key, (128 < content.length()) ? content.subSequence(0, 128) : content)
          .put(Hd0037a65._se_v1("").intern(), this.e)
          .put(Hd0037a65._se_v1("").intern(), this.f)
          .put(Hd0037a65._se_v1("").intern(), this.g)
          .put(Hd0037a65._se_v1("").intern(), this.h)
          .put(Hd0037a65._se_v1("").intern(), this.i)
          .put(Hd0037a65._se_v1("").intern(), this.j)
          .put(Hd0037a65._se_v1("").intern(), this.k)
          .put(Hd0037a65._se_v1("").intern(), this.l)
          .put(Hd0037a65._se_v1("").intern(), this.m)
          .put(Hd0037a65._se_v1("").intern(), this.n)
          .put(Hd0037a65._se_v1("").intern(), this.o)
          .put(Hd0037a65._se_v1("").intern(), this.p)
          .put(Hd0037a65._se_v1("").intern(), this.q)
          .put(Hd0037a65._se_v1("").intern(), this.r)
          .put(Hd0037a65._se_v1("").intern(), this.s)
          .put(Hd0037a65._se_v1("").intern(), this.t)
          .put(Hd0037a65._se_v1("").intern(), this.u);
    } catch (JSONException jSONException) {
      return null;
    } 
  }
}
