/*
 * Commonmark delimiter processor that wraps inline content between an opening run and a closing
 * run of its two characters in a SpoilerNode, which SpoilerRenderer then writes out.
 */
package app.markup;

import org.commonmark.parser.delimiter.DelimiterProcessor;
import org.commonmark.parser.delimiter.DelimiterRun;
import org.commonmark.node.Node;
import org.commonmark.node.Text;
import spoiler.SpoilerNode;

public class DelimiterHandler implements DelimiterProcessor
    {
        @Override
        public char getOpeningCharacter()
        {
            return '\u0f38';
        }

        @Override
        public char getClosingCharacter()
        {
            return '\u0fbe';
        }

        @Override
        public int getMinLength()
        {
            // Runs shorter than two characters are never offered to process.
            return 2;
        }

        @Override
        public int process( DelimiterRun openingRun, DelimiterRun closingRun )
        {
            // A result of 0 tells the parser these runs were not used, so their characters stay in
            // the text.
            int delimiterUsed = getDelimiterUse( openingRun, closingRun );
            if ( delimiterUsed == 0 )
            {
                return 0;
            }
            Text opener = openingRun.getOpener();
            Text closer = closingRun.getCloser();
            // moves every node between the delimiters into a new spoiler node
            Node spoilerText = new SpoilerNode();
            // The next node is read before appendChild, because appending moves the node out of
            // its old sibling chain and its link to the old next node would be lost.
            Node tmp = opener.getNext();

            while ( tmp != null && tmp != closer )
            {
                Node next = tmp.getNext();
                spoilerText.appendChild( tmp );
                tmp = next;
            }

            // The new node sits where the wrapped nodes were, directly after the opener.
            opener.insertAfter( spoilerText );
            return delimiterUsed;
        }

        public int getDelimiterUse( DelimiterRun opener, DelimiterRun closer )
        {
            // Each side consumes exactly two characters when both runs have at least two. Example:
            // an opening run of 3 and a closing run of 2 give 2, leaving one opening character.
            return opener.length() >= 2 && closer.length() >= 2 ? 2 : 0;
        }
    }
