package org.cocos2dx.libIAPMinopay;

public final class R {
    public static final class string {
        public static final int iapmimopay_app_name=0x7f0c006b;
    }
    public static final class layout {
        @SuppressWarnings("hiding")
        public static final int iapmimopay=0x7f090021;
    }
    public static final class id {
        public static final int btnatm=0x7f070026;
        public static final int btnbca=0x7f070027;
        public static final int btnbersama=0x7f070028;
        public static final int btnlastresult=0x7f070029;
        public static final int btnsevelin=0x7f07002a;
        public static final int btnsmartfren=0x7f07002b;
        public static final int btnswitchgateway=0x7f07002c;
        public static final int btntopup=0x7f07002d;
        public static final int btnupoint=0x7f07002e;
        public static final int btnxl=0x7f07002f;
        public static final int btnxlpulsa=0x7f070030;
        public static final int btnxlvoucher=0x7f070031;
        public static final int tvlinesep1=0x7f0700ab;
        public static final int tvlinesep2=0x7f0700ac;
        public static final int tvlinesep3=0x7f0700ad;
        public static final int tvlinesep4=0x7f0700ae;
    }
    public static final class drawable {
        public static final int atmbca=0x7f060053;
        public static final int atmbersama=0x7f060054;
        public static final int btnbkgnd=0x7f06005a;
        public static final int btnbkgndmimo=0x7f06005b;
        public static final int celcom=0x7f06005e;
        public static final int digi=0x7f06008e;
        public static final int logomimopay=0x7f060098;
        public static final int logoxl=0x7f060099;
        public static final int maxis=0x7f06009a;
        public static final int minopayicon=0x7f0600a4;
        public static final int mobifone=0x7f0600a5;
        public static final int sevelin=0x7f0600b6;
        public static final int smartfren=0x7f0600b7;
        public static final int upoint=0x7f0600bb;
        public static final int upointhrn=0x7f0600bc;
        public static final int viettel=0x7f0600bd;
        public static final int vinaphone=0x7f0600be;
        public static final int xlpulsa=0x7f0600bf;
        public static final int xlvoucher=0x7f0600c0;
    }
}
