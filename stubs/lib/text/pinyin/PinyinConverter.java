package lib.text.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Stand-in for the pinyin converter library the project was built with, which no registry
 * serves. The conversion itself is done by pinyin4j (com.belerweb:pinyin4j).
 *
 * toPinyin turns every Chinese character into its first reading in upper case, without tone
 * marks, as one space-separated syllable; any other character is kept as it is, so Latin words
 * stay whole: "你好 world" gives "NI HAO world".
 */
public class PinyinConverter {
    private static final PinyinConverter INSTANCE = new PinyinConverter();
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinConverter() {
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static PinyinConverter getInstance() {
        return INSTANCE;
    }

    public String toPinyin(CharSequence text) {
        StringBuilder out = new StringBuilder();
        boolean lastSyllable = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // The format above is a valid combination.
            }
            boolean syllable = readings != null && readings.length > 0;
            // A space goes between a syllable and whatever touches it, unless one is already there.
            if ((syllable || lastSyllable) && out.length() > 0 && c != ' ' && out.charAt(out.length() - 1) != ' ') {
                out.append(' ');
            }
            out.append(syllable ? readings[0] : String.valueOf(c));
            lastSyllable = syllable;
        }
        return out.toString();
    }
}
