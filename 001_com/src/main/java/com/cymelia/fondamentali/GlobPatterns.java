package com.cymelia.fondamentali;

import java.util.regex.Pattern;

// Translates file system-style "globs" into regular expressions
public class GlobPatterns {
     // Compiles a glob.
     // @param glob The glob pattern string
     // @return A Pattern object
     // @see java.util.regex.Pattern#compile(String)
     public static Pattern compilePattern(String glob) {

   return Pattern.compile(globToRegex(glob));

     }

      // Translates the glob into a RE to be used with java.util.regex functionality.
      public static String globToRegex(String glob) {

   boolean escaped = false;

   glob = glob.trim();

   int len = glob.length();

   StringBuilder result = new StringBuilder(len);

   int depth = 0;  // Used to "wake up" the comma operator.

   result.append("^");

   for (char c : glob.toCharArray()) {

            switch (c) {

            // A backslash only marks the next character as literal; a doubled backslash yields a
            // literal backslash.
            case '\\':
            if (escaped) {
                   result.append("\\\\");
                   escaped = false;
            }
            else escaped = true;
            continue;

            case '{':
            if (escaped) result.append("\\{");
            else {

                   result.append('(');
                   ++depth;

            }
            break;

            case '}':
            // A brace closes a group only when one is open, so a stray "}" stays literal.
            if (depth > 0 && !escaped) {

              result.append(')');
              --depth;

            }
            else if (escaped) result.append("\\}");
            else result.append("}");
            break;

            case ',':
            // Commas become alternation only inside braces, so "a,b" outside braces stays literal.
            if (depth > 0 && !escaped) result.append('|');
            else if (escaped) result.append("\\,");
            else result.append(",");
            // a comma leaves the escape state as it was
            continue;

            case '*':
            if (escaped) result.append("\\*");
            else result.append(".*");
            break;

            case '?':
            if (escaped) result.append("\\?");
            else result.append('.');
            break;

            // Regex metacharacters are always escaped, whether or not a backslash preceded them.
            case '.':
            case '^':
            case '@':
            case '%':
            case '+':
            case '$':
            case '(':
            case ')':
            case '|':
            result.append('\\');
            result.append(c);
            break;

            default:
            result.append(c);

               }

               // Any other character ends the escape state after being appended.
               escaped = false;

      }

   result.append("$");

   return result.toString();

     }




}
