// Stand-in for the emojicon library (github.ankushsachdeva, not on Maven Central): one emoji.
package github.ankushsachdeva.emojicon.emoji;

public class Emojicon {
    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    /** The emoji's text, one Unicode code point (a surrogate pair for most). */
    public String getEmoji() {
        return emoji;
    }
}
