package com.telvazo.wonjunlee.bdir.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * View 관련 유틸 클래스
 */
public class ViewUtils {
    /**
     * 폰트 스타일을 변경하는 함수
     * @param c 현재 컨텍스트 ( this )
     * @param textView : 폰트를 변경하고싶은 텍스트뷰
     */
    public static void setFont(Context c, TextView textView){
        // Loads the typeface from the app assets on every call; the font file must exist under
        // assets/font or this throws.
        Typeface tf = Typeface.createFromAsset(c.getAssets(),  "font/gothic.ttf");
        textView.setTypeface(tf);
    }
}
