package com.example.myapp;

// Resource identifiers, each named after its hexadecimal id
public abstract class StyleResourceIds {
    /**
     * Each value is the hexadecimal id in the field name, written in decimal. Android packs an id
     * as 0xPPTTEEEE: package byte 0x7f, type byte 0x14 in this table, then a 16-bit entry number.
     * Example: 0x7f140000 is 2130706432 + 1310720 = 2132017152, so entry 0x0001 gives 2132017153.
     * A field whose value stops matching its name resolves a different resource than its name
     * says. These fields are static but not final, so they are not compile-time constants. They
     * can't be switch case labels or annotation values, and every read gets the current value,
     * including any reassignment at run time.
     */
    public static int id7f140001 = 2132017153;
    public static int id7f140002 = 2132017154;
    public static int id7f140003 = 2132017155;
    public static int id7f140004 = 2132017156;
    /**
     * Entries 0x0005 to 0x0009 have no field here. Entry numbers are not contiguous, so adding an
     * offset to a neighbour's id may land on an entry this table doesn't list. Worked value:
     * 0x7f14000a = 2132017152 + 10 = 2132017162.
     */
    public static int id7f14000a = 2132017162;
    public static int id7f14000b = 2132017163;
    public static int id7f14000c = 2132017164;
    public static int id7f14000d = 2132017165;
    public static int id7f14000e = 2132017166;
    public static int id7f14000f = 2132017167;
    public static int id7f140010 = 2132017168;
    public static int id7f140011 = 2132017169;
    public static int id7f140012 = 2132017170;
    public static int id7f140013 = 2132017171;
    public static int id7f140014 = 2132017172;
    public static int id7f140015 = 2132017173;
    public static int id7f140016 = 2132017174;
    public static int id7f140017 = 2132017175;
    public static int id7f140018 = 2132017176;
    public static int id7f140019 = 2132017177;
    public static int id7f14001a = 2132017178;
    public static int id7f14001b = 2132017179;
    public static int id7f14001c = 2132017180;
    public static int id7f14001d = 2132017181;
    public static int id7f14001e = 2132017182;
    /**
     * 0x7f14001f is skipped. 0x20 is 32, so 2132017152 + 32 = 2132017184.
     */
    public static int id7f140020 = 2132017184;
    public static int id7f140021 = 2132017185;
    public static int id7f140022 = 2132017186;
    public static int id7f140023 = 2132017187;
    public static int id7f140024 = 2132017188;
    public static int id7f140025 = 2132017189;
    public static int id7f140026 = 2132017190;
    public static int id7f140027 = 2132017191;
    /**
     * Entries 0x28 and 0x29 are skipped. 0x2a is 42, giving 2132017194.
     */
    public static int id7f14002a = 2132017194;
    public static int id7f14002b = 2132017195;
    public static int id7f14002c = 2132017196;
    public static int id7f14002d = 2132017197;
    public static int id7f14002e = 2132017198;
    /**
     * The entry number jumps from 0x2e (46) to 0x65 (101), giving 2132017152 + 101 = 2132017253.
     */
    public static int id7f140065 = 2132017253;
    public static int id7f140067 = 2132017255;
    public static int id7f140069 = 2132017257;
    public static int id7f14006a = 2132017258;
    public static int id7f14006b = 2132017259;
    public static int id7f14006c = 2132017260;
    public static int id7f14006d = 2132017261;
    public static int id7f14006e = 2132017262;
    public static int id7f140073 = 2132017267;
    public static int id7f140074 = 2132017268;
    public static int id7f140075 = 2132017269;
    public static int id7f140077 = 2132017271;
    public static int id7f140079 = 2132017273;
    public static int id7f14007d = 2132017277;
    public static int id7f14007e = 2132017278;
    public static int id7f14007f = 2132017279;
    public static int id7f140080 = 2132017280;
    public static int id7f140084 = 2132017284;
    public static int id7f140086 = 2132017286;
    public static int id7f140089 = 2132017289;
    public static int id7f14008a = 2132017290;
    public static int id7f14008b = 2132017291;
    public static int id7f14008c = 2132017292;
    public static int id7f14008d = 2132017293;
    public static int id7f14008e = 2132017294;
    /**
     * 0x9e is 158, giving 2132017310. Fields stay in strictly ascending id order through the whole
     * table. Keeping that order makes a gap or a misplaced value easy to see. A repeated field
     * name will not compile. A repeated value does compile, and both names then refer to the same
     * resource.
     */
    public static int id7f14009e = 2132017310;
    public static int id7f1400a8 = 2132017320;
    public static int id7f1400a9 = 2132017321;
    public static int id7f1400b0 = 2132017328;
    public static int id7f1400b2 = 2132017330;
    public static int id7f1400b6 = 2132017334;
    public static int id7f1400b9 = 2132017337;
    public static int id7f1400bb = 2132017339;
    public static int id7f1400bd = 2132017341;
    public static int id7f1400be = 2132017342;
    public static int id7f1400bf = 2132017343;
    public static int id7f1400c0 = 2132017344;
    public static int id7f1400c1 = 2132017345;
    public static int id7f1400c7 = 2132017351;
    public static int id7f1400c8 = 2132017352;
    public static int id7f1400cb = 2132017355;
    public static int id7f1400cc = 2132017356;
    public static int id7f1400d7 = 2132017367;
    public static int id7f1400d8 = 2132017368;
    public static int id7f1400d9 = 2132017369;
    public static int id7f1400da = 2132017370;
    public static int id7f1400dc = 2132017372;
    public static int id7f1400dd = 2132017373;
    public static int id7f1400df = 2132017375;
    public static int id7f1400e0 = 2132017376;
    public static int id7f1400e1 = 2132017377;
    public static int id7f1400e2 = 2132017378;
    public static int id7f1400e3 = 2132017379;
    public static int id7f1400e4 = 2132017380;
    public static int id7f1400e5 = 2132017381;
    public static int id7f1400e8 = 2132017384;
    public static int id7f1400e9 = 2132017385;
    public static int id7f1400ed = 2132017389;
    public static int id7f1400ee = 2132017390;
    public static int id7f1400f0 = 2132017392;
    public static int id7f1400f1 = 2132017393;
    public static int id7f1400f4 = 2132017396;
    public static int id7f1400f6 = 2132017398;
    public static int id7f1400f7 = 2132017399;
    public static int id7f1400f9 = 2132017401;
    /**
     * 0x105 is 261, giving 2132017413. Entry numbers above 0xff still fit in the low 16 bits, so
     * the type byte stays 0x14 and the ids just keep rising.
     */
    public static int id7f140105 = 2132017413;
    public static int id7f140108 = 2132017416;
    public static int id7f14010d = 2132017421;
    public static int id7f14010e = 2132017422;
    public static int id7f14010f = 2132017423;
    public static int id7f140110 = 2132017424;
    public static int id7f140113 = 2132017427;
    public static int id7f140114 = 2132017428;
    public static int id7f140116 = 2132017430;
    public static int id7f140117 = 2132017431;
    public static int id7f140118 = 2132017432;
    public static int id7f140119 = 2132017433;
    public static int id7f14011a = 2132017434;
    public static int id7f14011b = 2132017435;
    public static int id7f14011c = 2132017436;
    public static int id7f14011d = 2132017437;
    public static int id7f14011e = 2132017438;
    public static int id7f14011f = 2132017439;
    public static int id7f140120 = 2132017440;
    public static int id7f140121 = 2132017441;
    public static int id7f140122 = 2132017442;
    public static int id7f140123 = 2132017443;
    public static int id7f140124 = 2132017444;
    public static int id7f140127 = 2132017447;
    public static int id7f14012e = 2132017454;
    public static int id7f140130 = 2132017456;
    public static int id7f140131 = 2132017457;
    public static int id7f140132 = 2132017458;
    public static int id7f140133 = 2132017459;
    public static int id7f140134 = 2132017460;
    public static int id7f140135 = 2132017461;
    public static int id7f140136 = 2132017462;
    public static int id7f140137 = 2132017463;
    public static int id7f140139 = 2132017465;
    public static int id7f14013a = 2132017466;
    public static int id7f14013c = 2132017468;
    public static int id7f14013e = 2132017470;
    public static int id7f14013f = 2132017471;
    public static int id7f140140 = 2132017472;
    public static int id7f140143 = 2132017475;
    public static int id7f140144 = 2132017476;
    public static int id7f140145 = 2132017477;
    public static int id7f140146 = 2132017478;
    public static int id7f14014a = 2132017482;
    /**
     * The entry number jumps from 0x14a to 0x179. 0x179 is 377, giving 2132017529.
     */
    public static int id7f140179 = 2132017529;
    public static int id7f14017e = 2132017534;
    public static int id7f14017f = 2132017535;
    public static int id7f140180 = 2132017536;
    public static int id7f140183 = 2132017539;
    public static int id7f140185 = 2132017541;
    public static int id7f140186 = 2132017542;
    public static int id7f140187 = 2132017543;
    public static int id7f14018c = 2132017548;
    public static int id7f14018e = 2132017550;
    public static int id7f14018f = 2132017551;
    public static int id7f140191 = 2132017553;
    public static int id7f140197 = 2132017559;
    public static int id7f140198 = 2132017560;
    public static int id7f14019f = 2132017567;
    public static int id7f1401a1 = 2132017569;
    public static int id7f1401a2 = 2132017570;
    public static int id7f1401a7 = 2132017575;
    public static int id7f1401ad = 2132017581;
    public static int id7f1401b0 = 2132017584;
    public static int id7f1401bf = 2132017599;
    public static int id7f1401c1 = 2132017601;
    public static int id7f1401c2 = 2132017602;
    public static int id7f1401c3 = 2132017603;
    public static int id7f1401c4 = 2132017604;
    public static int id7f1401c7 = 2132017607;
    public static int id7f1401c8 = 2132017608;
    public static int id7f1401ca = 2132017610;
    public static int id7f1401cb = 2132017611;
    public static int id7f1401cc = 2132017612;
    public static int id7f1401cd = 2132017613;
    public static int id7f1401ce = 2132017614;
    public static int id7f1401cf = 2132017615;
    public static int id7f1401d5 = 2132017621;
    public static int id7f1401d6 = 2132017622;
    public static int id7f1401d7 = 2132017623;
    /**
     * 0x212 is 530, giving 2132017682. The same base of 2132017152 applies to every field in this
     * table.
     */
    public static int id7f140212 = 2132017682;
    public static int id7f140214 = 2132017684;
    public static int id7f140215 = 2132017685;
    public static int id7f140217 = 2132017687;
    public static int id7f140218 = 2132017688;
    public static int id7f14021c = 2132017692;
    public static int id7f140229 = 2132017705;
    public static int id7f14022b = 2132017707;
    public static int id7f14022c = 2132017708;
    public static int id7f14022f = 2132017711;
    public static int id7f140230 = 2132017712;
    public static int id7f140232 = 2132017714;
    public static int id7f140233 = 2132017715;
    public static int id7f140237 = 2132017719;
    public static int id7f140238 = 2132017720;
    public static int id7f140239 = 2132017721;
    public static int id7f140241 = 2132017729;
    public static int id7f140243 = 2132017731;
    public static int id7f140244 = 2132017732;
    public static int id7f14024a = 2132017738;
    public static int id7f14024b = 2132017739;
    public static int id7f14024c = 2132017740;
    public static int id7f14024e = 2132017742;
    public static int id7f14025e = 2132017758;
    public static int id7f140263 = 2132017763;
    public static int id7f140264 = 2132017764;
    public static int id7f140267 = 2132017767;
    public static int id7f140268 = 2132017768;
    public static int id7f14026a = 2132017770;
    public static int id7f14026b = 2132017771;
    public static int id7f14026d = 2132017773;
    public static int id7f14027c = 2132017788;
    public static int id7f14027d = 2132017789;
    public static int id7f14027e = 2132017790;
    public static int id7f14027f = 2132017791;
    public static int id7f140280 = 2132017792;
    public static int id7f140281 = 2132017793;
    public static int id7f140282 = 2132017794;
    public static int id7f140283 = 2132017795;
    public static int id7f140287 = 2132017799;
    /**
     * 0x2da is 730, giving 2132017882.
     */
    public static int id7f1402da = 2132017882;
    public static int id7f1402f6 = 2132017910;
    public static int id7f1402f7 = 2132017911;
    public static int id7f1402f8 = 2132017912;
    /**
     * 0x342 is 834, giving 2132017986. Each step of one in the hex suffix is a step of one in the
     * decimal value, as with 0x343 giving 2132017987 on the next line.
     */
    public static int id7f140342 = 2132017986;
    public static int id7f140343 = 2132017987;
    public static int id7f140344 = 2132017988;
    public static int id7f140345 = 2132017989;
    public static int id7f140346 = 2132017990;
    public static int id7f140347 = 2132017991;
    public static int id7f140348 = 2132017992;
    public static int id7f140349 = 2132017993;
    public static int id7f14034a = 2132017994;
    public static int id7f14034b = 2132017995;
    public static int id7f14034c = 2132017996;
    public static int id7f140350 = 2132018000;
    public static int id7f140351 = 2132018001;
    public static int id7f140353 = 2132018003;
    public static int id7f140354 = 2132018004;
    public static int id7f140355 = 2132018005;
    public static int id7f140356 = 2132018006;
    public static int id7f140358 = 2132018008;
    public static int id7f14035f = 2132018015;
    public static int id7f140360 = 2132018016;
    public static int id7f140361 = 2132018017;
    public static int id7f140362 = 2132018018;
    public static int id7f140369 = 2132018025;
    public static int id7f14036a = 2132018026;
    public static int id7f140375 = 2132018037;
    public static int id7f140376 = 2132018038;
    public static int id7f140378 = 2132018040;
    public static int id7f14037a = 2132018042;
    public static int id7f14037b = 2132018043;
    public static int id7f14037c = 2132018044;
    public static int id7f14037e = 2132018046;
    public static int id7f140380 = 2132018048;
    public static int id7f140381 = 2132018049;
    public static int id7f140382 = 2132018050;
    public static int id7f140385 = 2132018053;
    public static int id7f140386 = 2132018054;
    public static int id7f140387 = 2132018055;
    public static int id7f140388 = 2132018056;
    public static int id7f14038a = 2132018058;
    public static int id7f14038b = 2132018059;
    public static int id7f14038c = 2132018060;
    public static int id7f140392 = 2132018066;
    public static int id7f140395 = 2132018069;
    public static int id7f140396 = 2132018070;
    public static int id7f140397 = 2132018071;
    public static int id7f14039b = 2132018075;
    public static int id7f14039c = 2132018076;
    public static int id7f14039d = 2132018077;
    public static int id7f1403a4 = 2132018084;
    public static int id7f1403a5 = 2132018085;
    public static int id7f1403a6 = 2132018086;
    public static int id7f1403a7 = 2132018087;
    public static int id7f1403a8 = 2132018088;
    /**
     * 0x412 is 1042, giving 2132018194.
     */
    public static int id7f140412 = 2132018194;
    public static int id7f140413 = 2132018195;
    public static int id7f140421 = 2132018209;
    public static int id7f140423 = 2132018211;
    public static int id7f140449 = 2132018249;
    public static int id7f14044f = 2132018255;
    public static int id7f140450 = 2132018256;
    public static int id7f140451 = 2132018257;
    public static int id7f140452 = 2132018258;
    public static int id7f140453 = 2132018259;
    public static int id7f140454 = 2132018260;
    public static int id7f140456 = 2132018262;
    public static int id7f140457 = 2132018263;
    public static int id7f140458 = 2132018264;
    public static int id7f140459 = 2132018265;
    public static int id7f14045a = 2132018266;
    public static int id7f14045b = 2132018267;
    public static int id7f14045c = 2132018268;
    public static int id7f14045d = 2132018269;
    public static int id7f14045e = 2132018270;
    public static int id7f14045f = 2132018271;
    public static int id7f140460 = 2132018272;
    public static int id7f140461 = 2132018273;
    public static int id7f140463 = 2132018275;
    public static int id7f140464 = 2132018276;
    public static int id7f140465 = 2132018277;
    public static int id7f140466 = 2132018278;
    public static int id7f140467 = 2132018279;
    public static int id7f140468 = 2132018280;
    public static int id7f140469 = 2132018281;
    public static int id7f14046a = 2132018282;
    public static int id7f14046b = 2132018283;
    public static int id7f14046c = 2132018284;
    public static int id7f14046d = 2132018285;
    public static int id7f14046e = 2132018286;
    public static int id7f14046f = 2132018287;
    public static int id7f140471 = 2132018289;
    public static int id7f140472 = 2132018290;
    public static int id7f140475 = 2132018293;
    public static int id7f140478 = 2132018296;
    public static int id7f140479 = 2132018297;
    public static int id7f14047a = 2132018298;
    public static int id7f14047b = 2132018299;
    public static int id7f14047c = 2132018300;
    public static int id7f14047d = 2132018301;
    public static int id7f14047e = 2132018302;
    public static int id7f14047f = 2132018303;
    public static int id7f140480 = 2132018304;
    public static int id7f140482 = 2132018306;
    public static int id7f140483 = 2132018307;
    public static int id7f140484 = 2132018308;
    public static int id7f140485 = 2132018309;
    public static int id7f140487 = 2132018311;
    public static int id7f140489 = 2132018313;
    public static int id7f14048a = 2132018314;
    public static int id7f14048b = 2132018315;
    public static int id7f14048c = 2132018316;
    public static int id7f14048d = 2132018317;
    public static int id7f14048e = 2132018318;
    public static int id7f14048f = 2132018319;
    public static int id7f140490 = 2132018320;
    public static int id7f140491 = 2132018321;
    public static int id7f140492 = 2132018322;
    public static int id7f140493 = 2132018323;
    public static int id7f140494 = 2132018324;
    public static int id7f140495 = 2132018325;
    public static int id7f140496 = 2132018326;
    public static int id7f140498 = 2132018328;
    public static int id7f14049a = 2132018330;
    public static int id7f14049c = 2132018332;
    public static int id7f14049d = 2132018333;
    public static int id7f14049e = 2132018334;
    public static int id7f14049f = 2132018335;
    public static int id7f1404a0 = 2132018336;
    public static int id7f1404a1 = 2132018337;
    public static int id7f1404a2 = 2132018338;
    public static int id7f1404a3 = 2132018339;
    public static int id7f1404a4 = 2132018340;
    public static int id7f1404a6 = 2132018342;
    public static int id7f1404a7 = 2132018343;
    public static int id7f1404a8 = 2132018344;
    public static int id7f1404a9 = 2132018345;
    public static int id7f1404aa = 2132018346;
    public static int id7f1404ab = 2132018347;
    public static int id7f1404af = 2132018351;
    public static int id7f1404b0 = 2132018352;
    public static int id7f1404b1 = 2132018353;
    public static int id7f1404b2 = 2132018354;
    public static int id7f1404b4 = 2132018356;
    public static int id7f1404b5 = 2132018357;
    public static int id7f1404b7 = 2132018359;
    public static int id7f1404b8 = 2132018360;
    public static int id7f1404ba = 2132018362;
    public static int id7f1404c1 = 2132018369;
    public static int id7f1404c2 = 2132018370;
    public static int id7f1404c4 = 2132018372;
    public static int id7f1404c6 = 2132018374;
    public static int id7f1404ca = 2132018378;
    public static int id7f1404cd = 2132018381;
    public static int id7f1404d0 = 2132018384;
    public static int id7f1404d5 = 2132018389;
    public static int id7f1404d8 = 2132018392;
    public static int id7f1404e2 = 2132018402;
    public static int id7f1404e4 = 2132018404;
    public static int id7f1404e5 = 2132018405;
    public static int id7f1404e6 = 2132018406;
    public static int id7f1404e7 = 2132018407;
    public static int id7f1404e8 = 2132018408;
    public static int id7f1404e9 = 2132018409;
    public static int id7f1404ea = 2132018410;
    public static int id7f1404f0 = 2132018416;
    public static int id7f1404f1 = 2132018417;
    public static int id7f1404f6 = 2132018422;
    public static int id7f1404f7 = 2132018423;
    public static int id7f1404fa = 2132018426;
    public static int id7f1404fb = 2132018427;
    public static int id7f1404fc = 2132018428;
    public static int id7f1404fd = 2132018429;
    public static int id7f1404ff = 2132018431;
    public static int id7f140500 = 2132018432;
    public static int id7f140507 = 2132018439;
    public static int id7f140509 = 2132018441;
    public static int id7f14050e = 2132018446;
    public static int id7f14050f = 2132018447;
    public static int id7f140517 = 2132018455;
    public static int id7f14051b = 2132018459;
    public static int id7f14051c = 2132018460;
    public static int id7f14051e = 2132018462;
    public static int id7f140523 = 2132018467;
    public static int id7f140529 = 2132018473;
    public static int id7f140535 = 2132018485;
    public static int id7f14053a = 2132018490;
    public static int id7f14053b = 2132018491;
    public static int id7f14053c = 2132018492;
    public static int id7f140540 = 2132018496;
    public static int id7f140541 = 2132018497;
    public static int id7f140542 = 2132018498;
    public static int id7f140543 = 2132018499;
    public static int id7f140544 = 2132018500;
    public static int id7f140546 = 2132018502;
    public static int id7f140547 = 2132018503;
    public static int id7f140548 = 2132018504;
    public static int id7f14054c = 2132018508;
    public static int id7f14054f = 2132018511;
    public static int id7f140550 = 2132018512;
    public static int id7f140551 = 2132018513;
    public static int id7f140555 = 2132018517;
    public static int id7f140556 = 2132018518;
    public static int id7f140557 = 2132018519;
    public static int id7f14055b = 2132018523;
    public static int id7f14055c = 2132018524;
    public static int id7f14055d = 2132018525;
    public static int id7f14055e = 2132018526;
    public static int id7f14055f = 2132018527;
    public static int id7f140560 = 2132018528;
    public static int id7f140564 = 2132018532;
    public static int id7f140565 = 2132018533;
    public static int id7f140566 = 2132018534;
    public static int id7f140567 = 2132018535;
    public static int id7f140568 = 2132018536;
    public static int id7f140569 = 2132018537;
    public static int id7f14056a = 2132018538;
    public static int id7f140570 = 2132018544;
    public static int id7f140571 = 2132018545;
    public static int id7f140572 = 2132018546;
    public static int id7f140573 = 2132018547;
    public static int id7f140575 = 2132018549;
    public static int id7f140576 = 2132018550;
    public static int id7f14057e = 2132018558;
    public static int id7f14057f = 2132018559;
    public static int id7f140588 = 2132018568;
    public static int id7f140589 = 2132018569;
    public static int id7f140593 = 2132018579;
    public static int id7f140594 = 2132018580;
    public static int id7f140596 = 2132018582;
    public static int id7f140599 = 2132018585;
    public static int id7f14059a = 2132018586;
    public static int id7f14059d = 2132018589;
    public static int id7f14059e = 2132018590;
    public static int id7f14059f = 2132018591;
    public static int id7f1405a1 = 2132018593;
    public static int id7f1405a2 = 2132018594;
    public static int id7f1405a5 = 2132018597;
    public static int id7f1405a9 = 2132018601;
    public static int id7f1405aa = 2132018602;
    public static int id7f1405ad = 2132018605;
    public static int id7f1405b0 = 2132018608;
    public static int id7f1405b6 = 2132018614;
    public static int id7f1405b7 = 2132018615;
    public static int id7f1405b8 = 2132018616;
    public static int id7f1405c7 = 2132018631;
    public static int id7f1405ca = 2132018634;
    public static int id7f1405d1 = 2132018641;
    public static int id7f1405d7 = 2132018647;
    public static int id7f1405db = 2132018651;
    public static int id7f1405df = 2132018655;
    public static int id7f1405e9 = 2132018665;
    public static int id7f1405ea = 2132018666;
    public static int id7f1405ed = 2132018669;
    public static int id7f1405ef = 2132018671;
    public static int id7f1405f9 = 2132018681;
    public static int id7f140600 = 2132018688;
    public static int id7f140601 = 2132018689;
    /**
     * 0x626 is 1574, giving 2132018726.
     */
    public static int id7f140626 = 2132018726;
    public static int id7f140627 = 2132018727;
    public static int id7f140628 = 2132018728;
    public static int id7f140629 = 2132018729;
    public static int id7f14062a = 2132018730;
    public static int id7f14062c = 2132018732;
    /**
     * 0x64c is 1612, giving 2132018764.
     */
    public static int id7f14064c = 2132018764;
    public static int id7f14064d = 2132018765;
    public static int id7f14064e = 2132018766;
    public static int id7f14064f = 2132018767;
    public static int id7f140652 = 2132018770;
    public static int id7f140653 = 2132018771;
    public static int id7f140654 = 2132018772;
    public static int id7f140655 = 2132018773;
    public static int id7f140656 = 2132018774;
    public static int id7f140657 = 2132018775;
    public static int id7f140658 = 2132018776;
    public static int id7f140659 = 2132018777;
    public static int id7f14065b = 2132018779;
    public static int id7f14065c = 2132018780;
    public static int id7f14065d = 2132018781;
    public static int id7f14065e = 2132018782;
    public static int id7f14065f = 2132018783;
    public static int id7f140661 = 2132018785;
    public static int id7f140663 = 2132018787;
    public static int id7f140664 = 2132018788;
    public static int id7f140665 = 2132018789;
    public static int id7f14066e = 2132018798;
    public static int id7f14066f = 2132018799;
    public static int id7f140671 = 2132018801;
    public static int id7f140681 = 2132018817;
    public static int id7f140684 = 2132018820;
    public static int id7f140685 = 2132018821;
    public static int id7f140686 = 2132018822;
    public static int id7f140687 = 2132018823;
    public static int id7f140688 = 2132018824;
    public static int id7f140689 = 2132018825;
    public static int id7f14068a = 2132018826;
    public static int id7f14068c = 2132018828;
    public static int id7f14068d = 2132018829;
    public static int id7f14068e = 2132018830;
    public static int id7f14068f = 2132018831;
    public static int id7f140690 = 2132018832;
    public static int id7f140691 = 2132018833;
    /**
     * Highest entry in the table: 0x699 is 1689, giving 2132018841. The 16-bit entry field reaches
     * 0xffff, so these ids are nowhere near carrying into the type byte.
     */
    public static int id7f140699 = 2132018841;
}
