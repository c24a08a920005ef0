import java.io.InputStreamReader;
import java.util.Vector;

/**
 * TextPage is a TextPanel filled from a UTF-8 text resource in the small font: each line of the
 * file is a paragraph, word-wrapped to the width; an empty line leaves an empty row.
 */
public final class TextPage extends TextPanel {

    public TextPage(String resourcePath, int width) {
        super(width, DrawingUtil.smallFont);
        try {
            InputStreamReader in =
                    new InputStreamReader(ResourceLoader.open(resourcePath), "UTF-8");
            StringBuffer line = new StringBuffer();
            int c;
            while ((c = in.read()) != -1) {
                if (c == '\n') {
                    addParagraph(line.toString());
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            if (line.length() > 0) {
                addParagraph(line.toString());
            }
            in.close();
        } catch (Exception e) {
            // A missing or broken resource leaves the page with the rows read so far.
            e.printStackTrace();
        }
    }

    private void addParagraph(String s) {
        if (s.length() == 0) {
            nextRow();
            return;
        }
        Vector lines = Label.wrap(s, font, rowWidth);
        for (int i = 0; i < lines.size(); i++) {
            addMessage(font.encode((String) lines.elementAt(i)), false);
        }
    }

}// end class TextPage
