/*
 * Compiles pattern specs written as delimiter, expression, closing delimiter, flag letters, and
 * collects every match with its groups. compilePattern keeps each compiled Pattern in a static
 * unsynchronized HashMap keyed by the raw spec, so a repeated spec reuses its Pattern. matchGroups
 * compiles with wrapAnywhere set and walks all matches with find.
 */
package com.priberio.update;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {
    private static HashMap<String, Pattern> patternCache = new HashMap();

    // Parses a delimited pattern such as "/expr/flags" and caches the compiled result.
    private static Pattern compilePattern(String spec, boolean wrapAnywhere) {
        Pattern pattern;
        if(!patternCache.containsKey(spec)) {
            char open = spec.charAt(0);
            // Bracket openers close with their partner, any other character closes with itself.
            // lastIndexOf lets the expression contain the delimiter. Example: "/a(b)c/i" gives
            // close=7, expression "a(b)c" and flags CASE_INSENSITIVE.
            int close = spec.lastIndexOf(open == '<'?'>':(open == '{'?'}':(open == '['?']':(open == '('?')':open))));
            if(close == -1) {
                throw new RuntimeException("Invalid pattern: " + spec);
            }

            char[] flagChars = spec.substring(close + 1).toCharArray();
            int flags = 0;

            for(int i = 0; i < flagChars.length; ++i) {
                // Unknown flag letters fall through the switch and are ignored.
                switch(flagChars[i]) {
                    case 'd':
                        flags |= Pattern.UNIX_LINES;
                        break;
                    case 'i':
                        flags |= Pattern.CASE_INSENSITIVE;
                        break;
                    case 'm':
                        flags |= Pattern.MULTILINE;
                        break;
                    case 's':
                        flags |= Pattern.DOTALL;
                        break;
                    case 'u':
                        flags |= Pattern.UNICODE_CASE;
                        break;
                    case 'x':
                        flags |= Pattern.COMMENTS;
                }
            }

            String expression = spec.substring(1, close);
            if(wrapAnywhere) {
                // Lazy ".*?" is added on any side not anchored by ^ or $. It adds no capturing
                // groups, so group numbers stay as written.
                if(expression.charAt(0) != '^') {
                    expression = ".*?" + expression;
                }

                if(expression.charAt(expression.length() - 1) != '$') {
                    expression = expression + ".*?";
                }
            }

            pattern = Pattern.compile(expression, flags);
            patternCache.put(spec, pattern);
            return pattern;
        } else {
            pattern = patternCache.get(spec);
        }

        return pattern;
    }

    /**
     * Clears results, then adds one list per match holding groups 0..groupCount, null for a group
     * that took no part. With null results it only reports whether anything matched. Example:
     * "/a(b)c/" on "xabcyabc" yields [["xabc","b"],["yabc","b"]] and returns true.
     */
    public static boolean matchGroups(String spec, String input, List results) {
        Matcher matcher = compilePattern(spec, true).matcher(input);
        int groupCount = matcher.groupCount();
        if(results != null) {
            results.clear();
        }

        boolean found = false;
        while(matcher.find()) {
            found = true;
            ArrayList groups = new ArrayList();

            for(int i = 0; i <= groupCount; ++i) {
                if(results != null) {
                    groups.add(matcher.group(i));
                }
            }

            if(results != null) {
                results.add(groups);
            }
        }

        return found;
    }
}
