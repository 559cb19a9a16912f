/*
 * Gives static helpers for HTTP header parameters, RFC 3986 percent-encoding and query strings.
 * findHeaderParam reads one named parameter from a header such as Content-Type. urlEncodeRfc3986
 * escapes text byte by byte, using toHexDigit for each nibble. getQueryParams splits a query into
 * a map. The glue overloads all funnel into the Iterable form of glueParameters, which formats
 * each pair with QueryPairFormatter and joins the results.
 */
package net.bravavik.library.net;

import com.googlecode.totallylazy.Sequences;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import net.bravavik.library.Strings;
import net.bravavik.library.functional.FirmList;
import net.bravavik.library.functional.FunctionalFactory;
import net.bravavik.library.functional.MapDelegate;
import net.bravavik.library.tuple.Tuple2;

public enum Tools {
  ;

  /**
   * Skips everything before the first ';' and checks each ';' segment for an exact,
   * case-sensitive, trimmed name. Example: for "text/html; charset=\"utf-8\"", the value
   * "\"utf-8\"" has length 7, so its quotes are stripped and utf-8 is returned. It returns null
   * when nothing matches.
   */
  public static String findHeaderParam(String headerValue, String paramName) {
    String value = null;

    if (headerValue == null || headerValue.length() == 0) return value;

    final int length = headerValue.length();
    int start = headerValue.indexOf(';') + 1;
    // A start of 0 means there is no ';', and a start equal to length means the ';' is the last
    // character.
    if (start == 0 || start == length) return value;

    int end = headerValue.indexOf(';', start);
    if (end == -1) end = length;

    while (start < end) {
      int nameEnd = headerValue.indexOf('=', start);
      // Requiring nameEnd < end keeps the '=' inside the current segment.
      if (nameEnd != -1 && nameEnd < end
              && paramName.equals(headerValue.substring(start, nameEnd).trim())) {
        String paramValue = headerValue.substring(nameEnd + 1, end).trim();
        int valueLength = paramValue.length();
        if (valueLength != 0) {
          // A value of exactly two quote marks is returned as is.
          if (valueLength > 2 && '"' == paramValue.charAt(0)
                  && '"' == paramValue.charAt(valueLength - 1))
            return paramValue.substring(1, valueLength - 1);
          else
            return paramValue;
        }
      }
      start = end + 1;
      end = headerValue.indexOf(';', start);
      if (end == -1) end = length;
    }
    return value;
  }

  /**
   * Keeps letters, digits and -_.~ and turns every other byte of the UTF-8 form into %XX in
   * upper-case hex, e.g. space gives "%20", '&' gives "%26" and 'é' gives "%C3%A9". Null or empty
   * input gives "".
   */
  public static String urlEncodeRfc3986(final String url) {
    if (Strings.isEmpty(url)) return "";

    StringBuilder sb = new StringBuilder();
    final byte[] bytes = url.getBytes(Charset.forName("UTF-8"));
    final int length = bytes.length;
    int ch;

    for (int i = 0; i < length; i++) {
      // Masking maps the signed byte to 0-255, so every byte from 0x80 up is escaped.
      ch = bytes[i] & 0xFF;
      if (('a' <= ch && ch <= 'z')
              || ('A' <= ch && ch <= 'Z')
              || ('0' <= ch && ch <= '9')
              || ch == '-'
              || ch == '_'
              || ch == '.'
              || ch == '~') {
        sb.append((char) ch);
      } else {
        sb.append('%');
        sb.append(toHexDigit(ch >> 4));
        sb.append(toHexDigit(ch));
      }
    }
    return sb.toString();
  }

  private static char toHexDigit(int i) {
    // Only the low four bits count, which lets callers pass ch or ch >> 4 unmasked.
    i &= 0x0F;
    if (i < 10) return (char) ('0' + i);
    else return (char) ('A' + i - 10);
  }

  /**
   * Uses the part after the first '?', or the whole string, without decoding. Pairs with no value
   * are dropped, later duplicates overwrite, and text after a second '=' is lost. Example:
   * "x?a=1&b&c=&d=2=3" gives {a=1, d=2}.
   */
  public static Map<String, String> getQueryParams(String url) {
    int c = url.indexOf('?');
    if (c != -1) {
      url = url.substring(c + 1);
    }
    String[] pairs = url.split("&");
    final Map<String, String> map = new HashMap<String, String>();
    for (int i = 0; i < pairs.length; i++) {
      String[] keyAndValue = pairs[i].split("=");
      if (keyAndValue.length > 1) {
        map.put(keyAndValue[0], keyAndValue[1]);
      }
    }
    return map;
  }

  /**
   * Names are never encoded, and pairs follow the map's iteration order.
   */
  public static String glueQueryParameters(Map<String,String> params, boolean urlEncodeValues) {
    Iterable<Tuple2<String,String>> pairs //
            = FunctionalFactory.mapToTuples(params);
    return glueQueryParameters(pairs, urlEncodeValues);
  }

  public static String glueQueryParameters(
          Iterable<Tuple2<String, String>> params,
          boolean urlEncodeValues) {
    return glueParameters(params, urlEncodeValues, "=","&");
  }

  public static String glueParameters(
          Map<String, String> params,
          boolean urlEncodeValues,
          String parameterNameToValueSeparator,
          String parameterPairSeparator) {
    Iterable<Tuple2<String,String>> pairs //
            = FunctionalFactory.mapToTuples(params);
    return glueParameters(pairs, urlEncodeValues, parameterNameToValueSeparator, parameterPairSeparator);
  }

  public static String glueParameters(
          Iterable<Tuple2<String, String>> params,
          boolean urlEncodeValues,
          String parameterNameToValueSeparator,
          String parameterPairSeparator) {
    Iterable<String> pairStrings //
            = Sequences.sequence(params).map(new QueryPairFormatter(
            urlEncodeValues,
            parameterNameToValueSeparator));

      return Strings.join(new FirmList<String>(pairStrings), parameterPairSeparator);
  }

  static class QueryPairFormatter implements MapDelegate<Tuple2<String,String>, String> {
    private final boolean encodeValues;
    private final String keyValueSeparator;

    @Override
    public String call(Tuple2<String, String> stringStringTuple) throws Exception {
      String k = stringStringTuple.item1;
      // When values are not encoded, a null value is written by String.format as "null", whereas
      // encoding turns it into "".
      String v = encodeValues
              ? urlEncodeRfc3986(stringStringTuple.item2)
              : stringStringTuple.item2;
      return String.format("%s%s%s", k, keyValueSeparator, v);
    }

    QueryPairFormatter(boolean encodeValues, String keyValueSeparator) {
      this.encodeValues = encodeValues;
      this.keyValueSeparator = keyValueSeparator;
    }
  }
}
