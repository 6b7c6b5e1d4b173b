/*
 * Quizzes the user on the prime factorization of a random number built from small primes.
 * poseProblem multiplies randomly chosen primes and records in appears how often each was used,
 * and ask shows the product with an empty answer field. act, run by Enter or CHECK, parses the
 * typed numbers and accepts them only if they match appears as a multiset, turning the panel
 * green. Otherwise it shows a note from errorNote. While the panel is green, the next Enter or
 * CHECK poses a new problem.
 */
package com.obroria.toys;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Random;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PrimeFactors extends JPanel {
    final Font bodyFont = new Font( "SansSerif", Font.PLAIN, 16);
    final Color normalBkgd = Color.white;
    /**
     * Only these primes can appear in problems or be judged; errorNote reports any factor above 31
     * as too big. appears0 is the all-zero template copied into appears for each problem.
     */
    final int primes[] = { 2, 3, 5, 7, 11, 13, 17, 19, 23, 29, 31 },
                appears0[] = new int[primes.length];

    final Random rander;        int maxSum;
    /*          maxSum bounds the sum of the factors used in problem
     * generation.
     */

    // appears[i] is the number of times primes[i] appears in the
    // problem's answer.
    int appears[];
    /**
     * While true, act poses a new problem instead of checking.
     */
    boolean isGreen;                    //  Is answer correct?

    /**  Creates new form PrimeFactors */
    public PrimeFactors() {
        for( int i = 0; i < appears0.length; i++ )
            appears0[i] = 0;
        rander = new Random();      maxSum = 15;    isGreen = false;
        initComponents();
        AskButton.setFont( bodyFont );
        AskButton.addActionListener( e -> ask() );
        PoserArea.setFont( bodyFont );
        PoserArea.setEditable( false );
        AnswerArea.setFont( bodyFont );

        // Enter in the answer field checks the answer.
        AnswerArea.addActionListener( e -> act() );
        // Reset note when editing the field
        AnswerArea.getDocument().addDocumentListener(
                            new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { note(""); }
            public void removeUpdate(DocumentEvent e) { note(""); }
            public void changedUpdate(DocumentEvent e) { note(""); }} );

        NoteArea.setFont( bodyFont );
        NoteArea.setEditable( false );
        CheckButton.setFont( bodyFont );
        CheckButton.setText( "CHECK" );
        CheckButton.addActionListener(
                evt -> act() );
        // ask() clears the note, so the hint is set afterwards to stay visible; the first edit to
        // the answer then clears it.
        ask();                          // Force problem to appear.
        note( "Put spaces between factors" ); }

    private
    JTextField PoserArea;       private
    JTextField AnswerArea;      private
    JLabel AnswerLabel;         private
    JButton AskButton;          private
    JButton CheckButton;        private
    JTextField NoteArea;

    private void initComponents() {
        PoserArea = new javax.swing.JTextField();
        AnswerArea = new javax.swing.JTextField();
        AnswerLabel = new javax.swing.JLabel();
        AskButton = new javax.swing.JButton();
        CheckButton = new javax.swing.JButton();
        NoteArea = new javax.swing.JTextField();

        // The field is as wide as the longest question, one with a three-digit number.
        PoserArea.setFont( bodyFont );
        PoserArea.setText( "What are the prime factors of 888?" );
        int poserWidth = PoserArea.getPreferredSize().width;
        PoserArea.setText("What are the prime factors of 12?");

        AnswerLabel.setLabelFor(AnswerArea);
        AnswerLabel.setText("Your answer");

        AskButton.setText("ASK ME");

        CheckButton.setText("CHECK");

        // Two columns: ASK ME and the answer label on the left; question, answer field with CHECK,
        // and note on the right. Rows run top to bottom: question, answer, note.
        GroupLayout layout = new GroupLayout( this );
        this.setLayout( layout );
        layout.setHorizontalGroup(
            layout.createParallelGroup( GroupLayout.Alignment.LEADING )
            .addGroup( layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup( GroupLayout.Alignment.LEADING)
                    .addComponent( AskButton )
                    .addComponent( AnswerLabel, GroupLayout.Alignment.TRAILING ))
                .addPreferredGap( LayoutStyle.ComponentPlacement.UNRELATED )
                .addGroup(layout.createParallelGroup( GroupLayout.Alignment.LEADING, false)
                    .addGroup( layout.createSequentialGroup()
                        .addComponent( AnswerArea, GroupLayout.PREFERRED_SIZE, 183, GroupLayout.PREFERRED_SIZE )
                        .addPreferredGap( LayoutStyle.ComponentPlacement.RELATED )
                        .addComponent( CheckButton ))
                    .addComponent( PoserArea, GroupLayout.PREFERRED_SIZE, poserWidth, GroupLayout.PREFERRED_SIZE )
                    .addComponent( NoteArea ))
                .addContainerGap( 53, Short.MAX_VALUE )));
        layout.setVerticalGroup(
                layout.createParallelGroup( GroupLayout.Alignment.LEADING )
            .addGroup( layout.createSequentialGroup()
                .addGap(24, 24, 24)
                .addGroup(layout.createParallelGroup( GroupLayout.Alignment.BASELINE )
                    .addComponent( PoserArea, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
                    .addComponent( AskButton ))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup( GroupLayout.Alignment.BASELINE )
                    .addComponent( AnswerLabel )
                    .addComponent( AnswerArea, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
                    .addComponent( CheckButton ))
                .addPreferredGap( LayoutStyle.ComponentPlacement.UNRELATED )
                .addComponent( NoteArea, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
                .addContainerGap( 181, Short.MAX_VALUE )));
    }

    /**
     * Poses a new problem, leaves the green state, clears the answer and note, and focuses the
     * answer field.
     */
    private
    void ask() {
        int prime = poseProblem();
        PoserArea.setText( "What are the prime factors of " + prime + "?" );
        if( isGreen ) {
            setBackground( normalBkgd );     isGreen = false; }
        AnswerArea.setText( "" );
        AnswerArea.requestFocus();  // So person can start answering.
        note( "" ); }

    /**
     * Splits on runs of non-digits, so any separator works and minus signs are ignored. For
     * example, " 2, 3" gives {"", "2", "3"}, and ii skips the leading empty string.
     */
    private
    void act() {
        if( isGreen ) { ask();  return; }
        String ans = AnswerArea.getText();
        String sints[] = ans.split( "[^0-9]+" );
                // sints can start with "", e.g. { "", num, ..., num }
        int ii = 0;
        // Empty input yields {""} and separators alone yield an empty array; both return without a
        // note.
        if( sints.length == 0 ) return;
        if( sints[0].length() == 0 ) {
            if( sints.length == 1 ) return;
            ii = 1; }
        int iints[] = new int[sints.length - ii];
        for( int i = ii; i < sints.length; i++ ) {
            try {
                // Every part is all digits, so parsing fails only for values beyond int range.
                iints[i - ii] = Integer.parseInt( sints[i] );
            } catch( NumberFormatException ex ) {
                note( "Input should be numbers and spaces" );  return; } }
                // exception if a number is too large.
        if( isAnswer( iints ) ) {
            setBackground( Color.GREEN ); isGreen = true; note( "" );
        } else
            note( errorNote( iints ) );
    }

    /**
     * Explains a wrong answer by checking each factor in order. The scan stops at the first prime
     * not below f, so 1 and 6 are reported as not prime (stopping at 2 and 7) and 37 as too big.
     * If every factor is a listed prime, the note shows their product: "2 3" gives "The product
     * 2*3 is 6", and a single factor just states its value.
     */
    private
    String errorNote( int ints[] ) {
        int p = 1;
        String factors = "";
        for( int f: ints ) {
            int i;
            for( i = 0; i < primes.length && f > primes[i]; i++ );
            if( i == primes.length )
                return "" + f + " is too big";

            if( f != primes[i] )                    // Exact match
                return "" + f + " is not prime";
            p *= f;
            factors = factors + "*" + f; }
        if( ints.length == 1 ) return ( "" + p + " is not the answer" );
        return "The product " + factors.substring(1) + " is " + p; }

    /**
     * Logs non-empty notes to standard output, returns early when the text is unchanged, and hides
     * the field while the note is empty.
     */
    private
    void note( String newNote ) {
        if( ! newNote.isEmpty() )
            System.out.println( "note: " + newNote );
        if( newNote.equals( NoteArea.getText() ) ) return;
        NoteArea.setText( newNote );
        NoteArea.setVisible( newNote.length() != 0 );
        revalidate(); }                 // Visibility may have changed.

    /**
     * With probability 0.2 the first factor is any prime up to maxSum (2 through 13 for 15);
     * otherwise it is 2, 3 or 5. Further factors from 2, 3 and 5 that fit the remaining budget are
     * added until a 1/4 draw stops the loop or the sum reaches maxSum - 1. Example: 7, then 3 (sum
     * 10), then 5 (sum 15) gives 105.
     */
    private
    int poseProblem() {
        appears = new int[appears0.length];
        System.arraycopy( appears0, 0, appears, 0, appears.length );
        int j;
        // appears records the posed factors for checking the answer.
        if( rander.nextDouble() < 0.2  ) {
            for( j = 0; j < primes.length && primes[j] <= maxSum; j++ );
        } else
            j = 3;
        int k = rander.nextInt( j ), P = primes[k];
        appears[k]++;   int sum = P;
        for( ;;) {
            // Stopping once sum + 1 >= maxSum leaves at least 2 of budget, so the scan below finds
            // at least the prime 2 and nextInt gets a positive bound.
            if( sum + 1 >= maxSum ) break;
            double quit = rander.nextDouble();
            if( quit < 1./4. ) break;
            for( j = 0; j < 3 && primes[j] <= maxSum - sum; j++ );
                        // Choose a small prime that keeps sum within maxSum:
            k = rander.nextInt( j );
            int thisp = primes[k];         sum += thisp;
            appears[k]++;                   P *= thisp; }
        return P; }

    /**
     * Compares the input with appears as a multiset: each factor must be a listed prime and uses
     * up one count in a copy. Any count left nonzero rejects the answer, whether it was unused or
     * driven negative by an extra factor. Order does not matter: for 12, "3 2 2" passes and "2 3"
     * fails.
     */
    private
    boolean isAnswer( int ints[] ) {
        // Accept only exact match.
        int tused[] = new int[appears.length];
        System.arraycopy( appears, 0, tused, 0, appears.length );
        for( int f: ints ) {
            int i;
            for( i = 0; i < primes.length && primes[i] != f; i++ );
                                        // Match exactly, not just greater.
            if( i >= primes.length ) return false;
                                        // Try to use up all instances.
            if( tused[i]-- < 0 ) return false; }

        for( int u: tused)
            if( u != 0 ) return false;
        return true; }

    // Expect callers will only use first returned array element.
    public static JFrame[] openWindows() {
        // Builds a 600x300 frame holding a fresh quiz that disposes on close. The frame is shown
        // later on the event thread, and the returned array holds only this frame.
        JFrame f = new JFrame( "Prime Factors" );
        PrimeFactors pf = new PrimeFactors();
        f.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
        f.setPreferredSize( new Dimension( 600, 300 ) );
        f.setContentPane( pf );         f.pack();
        f.setLocation( 10, 500 );
        SwingUtilities.invokeLater(
                               () -> {f.setVisible( true ); } );
        return new JFrame[] { f }; }

    public static void main( String args[] ) {
        openWindows();}
}
