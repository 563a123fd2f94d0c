/*
 * Parser hook for tilde delimiters. When an opening run and a closing run each have at least two
 * tildes, process moves the sibling nodes between them into a new Strikethrough node and reports
 * two tildes consumed from each side.
 */
package strikethrough;

import org.commonmark.parser.delimiter.DelimiterProcessor;
import org.commonmark.parser.delimiter.DelimiterRun;

import org.commonmark.ext.gfm.strikethrough.Strikethrough;

import org.commonmark.node.Node;
import org.commonmark.node.Text;

public class StrikethroughDelimiterProcessor implements DelimiterProcessor {

    @Override
    public char getOpeningCharacter() {
        return '~';
    }

    @Override
    public char getClosingCharacter() {
        return '~';
    }

    public int getDelimiterUse(DelimiterRun opener, DelimiterRun closer) {
        // For example, runs of 3 and 2 tildes yield 2, while runs of 1 and 2 yield 0, meaning no
        // match.
        return opener.length() >= 2 && closer.length() >= 2 ? 2 : 0;
    }

    @Override
    public int getMinLength() {
        return 2;
    }

    @Override
    public int process(DelimiterRun openingRun, DelimiterRun closingRun) {
        int delimitersUsed = getDelimiterUse(openingRun, closingRun);
        if (delimitersUsed == 0) {
            return 0;
        }
        Text opener = openingRun.getOpener();
        Text closer = closingRun.getCloser();
        Node strikethrough = new Strikethrough();

        // Move every node between the two delimiters into the new strikethrough node
        Node tmp = opener.getNext();
        // Walks siblings up to the closer; the null check stops at the last sibling if the closer
        // is never reached.
        while (tmp != null && tmp != closer) {
            Node next = tmp.getNext();
            strikethrough.appendChild(tmp);
            tmp = next;
        }
        // Placed right after the opener, so the new node sits where the moved siblings were,
        // between the two delimiter Text nodes.
        opener.insertAfter(strikethrough);
        return delimitersUsed;
    }

}
