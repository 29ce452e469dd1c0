/*
 * Mutable holder of ten numeric values, three kept as int and seven as long. They are filled
 * through setters and exported by j() as a JSONObject or by toString() as labelled text. Setter
 * and getter letters do not match the field letters, so check the mapping below before using one.
 * No value is validated.
 */
package cn.jiguang.commons.a;

import apkmanager.stringen.v1.Hd0037a65;

import org.json.JSONException;
import org.json.JSONObject;

public final class aa {
  private int a;
  
  private long b;
  
  private long c;
  
  private long d;
  
  private long e;
  
  private int f;
  
  private int g;
  
  private long h;
  
  private long i;
  
  private int j;
  
  public final long a() { return this.b; }
  
  /**
   * a(int) writes field b, widening the int to long, and a() reads b, while a(long) writes h.
   */
  public final void a(int value) { this.b = value; }
  
  public final void a(long value) { this.h = value; }
  
  /**
   * b() returns the int field j widened to long, b(int) writes j, and b(long) writes i.
   */
  public final long b() { return this.j; }
  
  public final void b(int value) { this.j = value; }
  
  public final void b(long value) { this.i = value; }
  
  public final int c() { return this.a; }
  
  /**
   * c(int) writes e, which d() reads, and d(int) writes c, which has no getter and is read only by
   * j() and toString().
   */
  public final void c(int value) { this.e = value; }
  
  public final long d() { return this.e; }
  
  public final void d(int value) { this.c = value; }
  
  public final long e() { return this.h; }
  
  /**
   * e(int) writes a, which c() reads, and f(int) writes d, which f() reads.
   */
  public final void e(int value) { this.a = value; }
  
  public final long f() { return this.d; }
  
  public final void f(int value) { this.d = value; }
  
  public final int g() { return this.f; }
  
  public final void g(int value) { this.f = value; }
  
  public final int h() { return this.g; }
  
  public final void h(int value) { this.g = value; }
  
  public final long i() { return this.i; }
  
  /**
   * Puts all ten fields in declaration order; if any put throws JSONException it returns null
   * instead of a partial object, so callers must handle null.
   */
  public final JSONObject j() {
    try {
      return (new JSONObject()).put(Hd0037a65._se_v1("").intern(), this.a)
          .put(Hd0037a65._se_v1("").intern(), this.b)
          .put(Hd0037a65._se_v1("").intern(), this.c)
          .put(Hd0037a65._se_v1("").intern(), this.d)
          .put(Hd0037a65._se_v1("").intern(), this.e)
          .put(Hd0037a65._se_v1("").intern(), this.f)
          .put(Hd0037a65._se_v1("").intern(), this.g)
          .put(Hd0037a65._se_v1("").intern(), this.h)
          .put(Hd0037a65._se_v1("").intern(), this.i)
          .put(Hd0037a65._se_v1("").intern(), this.j);
    } catch (JSONException jSONException) {
      return null;
    } 
  }
  
  @Override
  public final String toString() {
    // Each value follows its own label piece in declaration order, and the text closes with '}'.
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(Hd0037a65._se_v1("").intern());
    stringBuilder.append(this.a);
    stringBuilder.append(Hd0037a65._se_v1("").intern());
    stringBuilder.append(this.b);
    stringBuilder.append(Hd0037a65._se_v1("").intern());
    stringBuilder.append(this.c);
    stringBuilder.append(Hd0037a65._se_v1("").intern());
    stringBuilder.append(this.d);
    stringBuilder.append(Hd0037a65._se_v1("").intern());
    stringBuilder.append(this.e);
    stringBuilder.append(Hd0037a65._se_v1("").intern());
    stringBuilder.append(this.f);
    stringBuilder.append(Hd0037a65._se_v1("").intern());
    stringBuilder.append(this.g);
    stringBuilder.append(Hd0037a65._se_v1("").intern());
    stringBuilder.append(this.h);
    stringBuilder.append(Hd0037a65._se_v1("").intern());
    stringBuilder.append(this.i);
    stringBuilder.append(Hd0037a65._se_v1("").intern());
    stringBuilder.append(this.j);
    stringBuilder.append('}');
    return stringBuilder.toString();
  }
}
