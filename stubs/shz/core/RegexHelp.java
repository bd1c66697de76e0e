// Stand-in for shz-core.
package shz.core;

import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则帮助
 */
public final class RegexHelp {

    private RegexHelp() {
    }

    /**
     * 将每个匹配替换为func的结果(按字面)
     */
    public static String replace(String input, String regex, Function<Matcher, String> func) {
        Matcher matcher = Pattern.compile(regex).matcher(input);
        StringBuilder sb = new StringBuilder();
        while (matcher.find()) matcher.appendReplacement(sb, Matcher.quoteReplacement(func.apply(matcher)));
        matcher.appendTail(sb);
        return sb.toString();
    }
}
