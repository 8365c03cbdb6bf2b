package com.telvazo.wonjunlee.bdir.singletone;

/**
 * 애플리케이션 데이터를 저장하는 클래스
 */
public class AppData {
    /**
     * 셋팅 메뉴가 열렸는지 구분하는 변수
     * true : 열림
     * false : 닫힘
     */
    public static boolean SETTING_MODE = false;
}
