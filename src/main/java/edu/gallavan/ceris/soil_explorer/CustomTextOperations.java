/*
 * Builds SpannableStringBuilder text whose leading part is styled and whose tail is plain, and
 * turns backslash-u escapes with four hex digits into the characters they name. The three styling
 * methods share one pattern: append sep, span it from 0 to its length, then append Place outside
 * the span.
 */
package edu.gallavan.ceris.soil_explorer;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

/**
 * Text operations:
 *  a. making Text bold
 *  b. making Text Bold and Blue
 *  c. making Text Bold and Green
 *  d. Replacing \\u in the Text
 */

public class CustomTextOperations {

    /**
     * For makeBold("Soil: ", "Loam"), the result reads "Soil: Loam" with only chars 0 to 6 bold;
     * the exclusive span edges keep the appended Place unstyled.
     */
    public static SpannableStringBuilder makeBold(String sep, String Place){
        SpannableStringBuilder str = new SpannableStringBuilder();
        str.append(sep);
        str.setSpan(new StyleSpan(Typeface.BOLD), 0, sep.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.append(Place);
        return str;
    }

    public static SpannableStringBuilder makeBoldandBlue(String sep, String Place){
        SpannableStringBuilder str = new SpannableStringBuilder();
        str.append(sep);
        str.setSpan(new StyleSpan(Typeface.BOLD), 0, sep.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Both spans cover the same range, so sep is bold and coloured together.
        str.setSpan(new ForegroundColorSpan(Color.BLUE), 0, sep.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.append(Place);
        return str;
    }

    public static SpannableStringBuilder makeBoldandGreen(String sep, String Place){
        SpannableStringBuilder str = new SpannableStringBuilder();
        str.append(sep);
        str.setSpan(new StyleSpan(Typeface.BOLD), 0, sep.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The colour is parsed from its hex string on every call.
        str.setSpan(new ForegroundColorSpan(Color.parseColor("#663300")), 0, sep.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.append(Place);
        return str;
    }

    public static String replaceUnicode(String htmlBodyContents){
        String newString = htmlBodyContents;
        if(htmlBodyContents.indexOf("\\u") == -1){
            return newString;
        }else{
            String subCode = htmlBodyContents.substring(htmlBodyContents.indexOf("\\u")+2, htmlBodyContents.indexOf("\\u")+6);
            String subCodeChar = String.valueOf((char) Integer.parseInt(subCode, 16));
            newString = htmlBodyContents.replace("\\u"+subCode, subCodeChar);
            return newString;
        }
    }


    public static String replaceAllUnicode(String htmlBodyContents){

        StringBuilder output = new StringBuilder();
        for (int i = 0; i < htmlBodyContents.length(); i++) {
            if (htmlBodyContents.charAt(i) == '\\' && htmlBodyContents.charAt(i+1) == 'u') {
                String subCode = htmlBodyContents.substring(i+2, i+6);
                String subCodeChar = String.valueOf((char) Integer.parseInt(subCode, 16));
                output.append(subCodeChar);
                i = i+5;
            } else {
                output.append(htmlBodyContents.charAt(i));
            }
        }

        // <style> blocks containing no '&' are emptied, each up to its own closing tag, then any
        // tags left over are dropped. For example, "<style>p{}</style>x" gives "x".
        return output.toString().replaceAll("(<style>)[^&]*?(</style>)", "$1$2").replaceAll("</style>", "")
                .replaceAll("<style>", "");

    }



}
