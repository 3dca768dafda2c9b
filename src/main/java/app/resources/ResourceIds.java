/*
 * Holds 164 public static int fields, each set to a fixed literal id and named by an uppercase or
 * lowercase letter A to Z with an optional digit suffix. The fields are not final, so a
 * reassignment anywhere in the process changes the value every later reader sees. The class is
 * abstract and declares no methods, so it cannot be instantiated directly and is used only through
 * its static fields. Across the whole file no two fields share a value, because the seven suffix
 * runs described below occupy disjoint ranges.
 */
package app.resources;

// Raw string resource ids.
public abstract class ResourceIds {

  public static int resIdUpperA = 2131951769;
  /**
   * Uppercase suffix 0 fields form a second strictly rising run, 2131952049 to 2131952141. It sits
   * directly above every lowercase suffix 0 value, whose highest is resIdLowerZ0 at 2131952048.
   */
  public static int resIdUpperA0 = 2131952049;
  /**
   * Uppercase suffix 1 fields rise from 2131952193 to 2131952261. That is above every lowercase
   * suffix 1 value, whose top is resIdLowerZ1 at 2131952191.
   */
  public static int resIdUpperA1 = 2131952193;
  public static int resIdUpperB = 2131951770;
  public static int resIdUpperB0 = 2131952051;
  public static int resIdUpperB1 = 2131952200;
  public static int resIdUpperC = 2131951781;
  public static int resIdUpperC0 = 2131952052;
  public static int resIdUpperC1 = 2131952204;
  public static int resIdUpperD = 2131951782;
  public static int resIdUpperD0 = 2131952053;
  public static int resIdUpperD1 = 2131952207;
  public static int resIdUpperE = 2131951785;
  public static int resIdUpperE0 = 2131952054;
  public static int resIdUpperE1 = 2131952209;
  public static int resIdUpperF = 2131951786;
  public static int resIdUpperF0 = 2131952069;
  public static int resIdUpperF1 = 2131952210;
  public static int resIdUpperG = 2131951789;
  public static int resIdUpperG0 = 2131952076;
  public static int resIdUpperG1 = 2131952211;
  public static int resIdUpperH = 2131951790;
  public static int resIdUpperH0 = 2131952077;
  public static int resIdUpperH1 = 2131952212;
  public static int resIdUpperI = 2131951791;
  public static int resIdUpperI0 = 2131952078;
  public static int resIdUpperI1 = 2131952221;
  public static int resIdUpperJ = 2131951800;
  public static int resIdUpperJ0 = 2131952079;
  public static int resIdUpperJ1 = 2131952224;
  public static int resIdUpperK = 2131951802;
  public static int resIdUpperK0 = 2131952080;
  public static int resIdUpperK1 = 2131952225;
  public static int resIdUpperL = 2131951803;
  public static int resIdUpperL0 = 2131952081;
  public static int resIdUpperL1 = 2131952230;
  public static int resIdUpperM = 2131951816;
  public static int resIdUpperM0 = 2131952085;
  public static int resIdUpperM1 = 2131952232;
  public static int resIdUpperN = 2131951821;
  public static int resIdUpperN0 = 2131952090;
  public static int resIdUpperN1 = 2131952234;
  public static int resIdUpperO = 2131951823;
  public static int resIdUpperO0 = 2131952096;
  public static int resIdUpperO1 = 2131952236;
  public static int resIdUpperP = 2131951827;
  public static int resIdUpperP0 = 2131952101;
  public static int resIdUpperP1 = 2131952238;
  public static int resIdUpperQ = 2131951835;
  public static int resIdUpperQ0 = 2131952103;
  public static int resIdUpperQ1 = 2131952239;
  public static int resIdUpperR = 2131951836;
  public static int resIdUpperR0 = 2131952118;
  public static int resIdUpperR1 = 2131952240;
  public static int resIdUpperS = 2131951841;
  public static int resIdUpperS0 = 2131952119;
  public static int resIdUpperS1 = 2131952241;
  public static int resIdUpperT = 2131951842;
  public static int resIdUpperT0 = 2131952126;
  public static int resIdUpperT1 = 2131952243;
  public static int resIdUpperU = 2131951843;
  public static int resIdUpperU0 = 2131952129;
  public static int resIdUpperU1 = 2131952245;
  public static int resIdUpperV = 2131951844;
  public static int resIdUpperV0 = 2131952130;
  public static int resIdUpperV1 = 2131952246;
  public static int resIdUpperW = 2131951845;
  public static int resIdUpperW0 = 2131952133;
  public static int resIdUpperW1 = 2131952248;
  public static int resIdUpperX = 2131951846;
  public static int resIdUpperX0 = 2131952134;
  public static int resIdUpperX1 = 2131952250;
  public static int resIdUpperY = 2131951847;
  public static int resIdUpperY0 = 2131952137;
  public static int resIdUpperY1 = 2131952253;
  public static int resIdUpperZ = 2131951848;
  public static int resIdUpperZ0 = 2131952141;
  /**
   * At 2131952261, resIdUpperZ1 is one below resIdLowerA2, so the uppercase suffix 1 run ends
   * exactly where the lowercase suffix 2 run begins.
   */
  public static int resIdUpperZ1 = 2131952261;
  

  /**
   * Lowercase fields keep the same A to Z order. The unsuffixed run spans 2131951644 to 2131951768
   * and ends one below resIdUpperA. Ordered by value, the runs therefore go lower, upper, lower 0,
   * upper 0, lower 1, upper 1, lower 2, with no overlap.
   */
  public static int resIdLowerA = 2131951644;
  public static int resIdLowerA0 = 2131951849;
  public static int resIdLowerA1 = 2131952145;
  public static int resIdLowerA2 = 2131952262;
  public static int resIdLowerB = 2131951646;
  public static int resIdLowerB0 = 2131951850;
  public static int resIdLowerB1 = 2131952152;
  public static int resIdLowerB2 = 2131952263;
  public static int resIdLowerC = 2131951647;
  public static int resIdLowerC0 = 2131951851;
  public static int resIdLowerC1 = 2131952153;
  public static int resIdLowerC2 = 2131952265;
  public static int resIdLowerD = 2131951649;
  public static int resIdLowerD0 = 2131951852;
  public static int resIdLowerD1 = 2131952154;
  public static int resIdLowerD2 = 2131952267;
  public static int resIdLowerE = 2131951650;
  public static int resIdLowerE0 = 2131951853;
  public static int resIdLowerE1 = 2131952155;
  public static int resIdLowerE2 = 2131952268;
  public static int resIdLowerF = 2131951652;
  public static int resIdLowerF0 = 2131951854;
  public static int resIdLowerF1 = 2131952156;
  public static int resIdLowerF2 = 2131952269;
  public static int resIdLowerG = 2131951656;
  public static int resIdLowerG0 = 2131951855;
  public static int resIdLowerG1 = 2131952157;
  public static int resIdLowerG2 = 2131952273;
  public static int resIdLowerH = 2131951658;
  public static int resIdLowerH0 = 2131951856;
  public static int resIdLowerH1 = 2131952158;
  public static int resIdLowerH2 = 2131952279;
  public static int resIdLowerI = 2131951660;
  public static int resIdLowerI0 = 2131951857;
  public static int resIdLowerI1 = 2131952159;
  public static int resIdLowerJ = 2131951665;
  public static int resIdLowerJ0 = 2131951858;
  public static int resIdLowerJ1 = 2131952160;
  public static int resIdLowerK = 2131951666;
  public static int resIdLowerK0 = 2131951859;
  public static int resIdLowerK1 = 2131952161;
  public static int resIdLowerL = 2131951667;
  public static int resIdLowerL0 = 2131951860;
  public static int resIdLowerL1 = 2131952162;
  public static int resIdLowerM = 2131951668;
  public static int resIdLowerM0 = 2131951861;
  public static int resIdLowerM1 = 2131952163;
  public static int resIdLowerN = 2131951669;
  public static int resIdLowerN0 = 2131951864;
  public static int resIdLowerN1 = 2131952164;
  public static int resIdLowerO = 2131951670;
  public static int resIdLowerO0 = 2131951865;
  public static int resIdLowerO1 = 2131952165;
  public static int resIdLowerP = 2131951671;
  public static int resIdLowerP0 = 2131951866;
  public static int resIdLowerP1 = 2131952166;
  public static int resIdLowerQ = 2131951672;
  public static int resIdLowerQ0 = 2131951869;
  public static int resIdLowerQ1 = 2131952167;
  public static int resIdLowerR = 2131951690;
  public static int resIdLowerR0 = 2131951870;
  public static int resIdLowerR1 = 2131952168;
  public static int resIdLowerS = 2131951691;
  public static int resIdLowerS0 = 2131951872;
  public static int resIdLowerS1 = 2131952171;
  public static int resIdLowerT = 2131951692;
  public static int resIdLowerT0 = 2131951873;
  public static int resIdLowerT1 = 2131952172;
  public static int resIdLowerU = 2131951693;
  /**
   * The suffix 0 run jumps here from 2131951873 at resIdLowerT0 to 2131951915. It jumps again to
   * 2131951942 at V0 and to 2131952039 at X0, so the lowercase suffix 0 values are far from evenly
   * spaced.
   */
  public static int resIdLowerU0 = 2131951915;
  public static int resIdLowerU1 = 2131952176;
  public static int resIdLowerV = 2131951694;
  public static int resIdLowerV0 = 2131951942;
  public static int resIdLowerV1 = 2131952177;
  public static int resIdLowerW = 2131951701;
  public static int resIdLowerW0 = 2131951943;
  public static int resIdLowerW1 = 2131952178;
  public static int resIdLowerX = 2131951709;
  public static int resIdLowerX0 = 2131952039;
  public static int resIdLowerX1 = 2131952179;
  public static int resIdLowerY = 2131951711;
  public static int resIdLowerY0 = 2131952040;
  public static int resIdLowerY1 = 2131952186;
  public static int resIdLowerZ = 2131951768;
  public static int resIdLowerZ0 = 2131952048;
  /**
   * This is the last field and the highest lowercase suffix 1 value. The run goes from 2131952145
   * at resIdLowerA1 up to 2131952191. Any value assigned to a field, here or elsewhere, that lands
   * inside another run's range would break the file-wide distinctness noted above.
   */
  public static int resIdLowerZ1 = 2131952191;
}
