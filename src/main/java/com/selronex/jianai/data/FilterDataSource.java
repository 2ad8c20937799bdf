/*
 * Supplies the fixed option lists for search filters, profile editing and province/city pickers as
 * static arrays built once at class load. Some lists are literal; the profile number lists come
 * from numbers(); the unit-bearing lists are derived from those by withUnit(); and the static
 * block derives the filter province and city tables from PROVINCES and CITIES. Every create method
 * returns the same shared array on each call, so a caller that writes into an element changes it
 * for every later caller.
 */
package com.selronex.jianai.data;

/**
 * 筛选条件与个人资料的选项。
 * 筛选列表的选中文字由 HomePageFragment 解析："不限" 为不筛选，范围写作 "A-B岁"、"A-Bcm"、"A-Bkg"、"A-B万"。
 * 资料列表为数字，界面加上单位；最后一项 "N以上" 由界面换成 "N岁以上" 等。
 * 省市列表下标对应：城市列表第 i 项是第 i 个省的城市。
 */
public class FilterDataSource {

	// ------------------------------------------------------------ 筛选条件

	private static final String[] AGE_FILTER_REGION = { "不限", "18-22岁", "23-26岁", "27-30岁", "31-35岁", "35岁以上" };

	private static final String[] TALL_FILTER_REGION = { "不限", "150-160cm", "160-165cm", "165-170cm", "170-175cm",
			"175-180cm", "180cm以上" };

	private static final String[] WEIGHT_FILTER_REGION = { "不限", "40-50kg", "50-60kg", "60-70kg", "70kg以上" };

	private static final String[] YEAR_REVENUE_FILTER_REGION = { "不限", "0-10万", "10-30万", "30-50万", "50-100万",
			"100-200万", "200-500万", "500万以上" };

	private static final String[] EDUCATION_FILTER_ITEMS = { "不限", "高中及以下", "大专", "本科", "硕士", "博士" };

	private static final String[] MARRIAGE_FILTER_ITEMS = { "不限", "未婚", "已婚" };

	private static final String[] PHOTO_FILTER_ITEMS = { "不限", "有照片" };

	private static final String[] VIDEO_AUTHENTIC_FILTER_ITEMS = { "不限", "已视频认证" };

	private static final String[] JOB_AUTHENTIC_FILTER_ITEMS = { "不限", "学生", "模特", "白领" };

	/** 约会意向，与发布约会的类型一致；也用于女士资料 */
	private static final String[] DATE_INTENTION_FILTER_ITEMS = { "不限", "吃饭", "看电影", "喝一杯", "购物", "运动", "K歌",
			"旅行" };

	// ------------------------------------------------------------ 个人资料

	private static final String[] AGE_ITEMS = numbers(18, 50, "50以上");

	/**
	 * numbers(145, 180, ...) yields 36 values plus the top entry, 37 items ending "180", "180以上".
	 */
	private static final String[] TALL_ITEMS = numbers(145, 180, "180以上");

	private static final String[] WEIGHT_ITEMS = numbers(40, 75, "75以上");

	/**
	 * Uneven steps from 5 to 500 as plain numbers without the 万 unit, ending in "500以上".
	 */
	private static final String[] YEAR_REVENUE_ITEMS = { "5", "10", "15", "20", "30", "50", "80", "100", "200", "300",
			"500", "500以上" };

	private static final String[] EDUCATION_ITEMS = { "高中及以下", "大专", "本科", "硕士", "博士" };

	private static final String[] MARRIAGE_ITEMS = { "未婚", "已婚" };

	// 旧版完善资料界面的选项，带单位和 "不限"
	private static final String[] TALL_FILTER_ITEMS = withUnit(TALL_ITEMS, "cm");

	/**
	 * Field order matters here. withUnit reads TALL_ITEMS and WEIGHT_ITEMS during static
	 * initialisation, so those fields must stay declared above these lines; otherwise withUnit
	 * gets null and class loading fails.
	 */
	private static final String[] WEIGHT_FILTER_ITEMS = withUnit(WEIGHT_ITEMS, "kg");

	private static final String[] YEAR_REVENUE_FILTER_ITEMS = { "不限", "5万", "10万", "15万", "20万", "30万", "50万", "80万",
			"100万", "200万", "300万", "500万", "1000万以上" };

	// ------------------------------------------------------------ 省市

	private static final String[] PROVINCES = { "北京", "天津", "河北", "山西", "内蒙古", "辽宁", "吉林", "黑龙江",
			"上海", "江苏", "浙江", "安徽", "福建", "江西", "山东", "河南", "湖北", "湖南", "广东", "广西", "海南",
			"重庆", "四川", "贵州", "云南", "西藏", "陕西", "甘肃", "青海", "宁夏", "新疆", "台湾",
			"香港", "澳门" };

	/**
	 * Must hold exactly one row per PROVINCES entry, in the same order. The static block indexes
	 * CITIES by PROVINCES' length, so a missing row throws during class loading, and a misplaced
	 * row pairs cities with the wrong province.
	 */
	private static final String[][] CITIES = {
			{ "北京" },
			{ "天津" },
			{ "石家庄", "唐山", "秦皇岛", "邯郸", "邢台", "保定", "张家口", "承德", "沧州", "廊坊", "衡水" },
			{ "太原", "大同", "阳泉", "长治", "晋城", "朔州", "晋中", "运城", "忻州", "临汾", "吕梁" },
			{ "呼和浩特", "包头", "乌海", "赤峰", "通辽", "鄂尔多斯", "呼伦贝尔", "巴彦淖尔", "乌兰察布", "兴安盟", "锡林郭勒盟",
					"阿拉善盟" },
			{ "沈阳", "大连", "鞍山", "抚顺", "本溪", "丹东", "锦州", "营口", "阜新", "辽阳", "盘锦", "铁岭", "朝阳",
					"葫芦岛" },
			{ "长春", "吉林", "四平", "辽源", "通化", "白山", "松原", "白城", "延边朝鲜族自治州" },
			{ "哈尔滨", "齐齐哈尔", "鸡西", "鹤岗", "双鸭山", "大庆", "伊春", "佳木斯", "七台河", "牡丹江", "黑河", "绥化",
					"大兴安岭地区" },
			{ "上海" },
			{ "南京", "无锡", "徐州", "常州", "苏州", "南通", "连云港", "淮安", "盐城", "扬州", "镇江", "泰州", "宿迁" },
			{ "杭州", "宁波", "温州", "嘉兴", "湖州", "绍兴", "金华", "衢州", "舟山", "台州", "丽水" },
			{ "合肥", "芜湖", "蚌埠", "淮南", "马鞍山", "淮北", "铜陵", "安庆", "黄山", "滁州", "阜阳", "宿州", "六安",
					"亳州", "池州", "宣城" },
			{ "福州", "厦门", "莆田", "三明", "泉州", "漳州", "南平", "龙岩", "宁德" },
			{ "南昌", "景德镇", "萍乡", "九江", "新余", "鹰潭", "赣州", "吉安", "宜春", "抚州", "上饶" },
			{ "济南", "青岛", "淄博", "枣庄", "东营", "烟台", "潍坊", "济宁", "泰安", "威海", "日照", "临沂", "德州",
					"聊城", "滨州", "菏泽" },
			{ "郑州", "开封", "洛阳", "平顶山", "安阳", "鹤壁", "新乡", "焦作", "濮阳", "许昌", "漯河", "三门峡", "南阳",
					"商丘", "信阳", "周口", "驻马店", "济源" },
			{ "武汉", "黄石", "十堰", "宜昌", "襄阳", "鄂州", "荆门", "孝感", "荆州", "黄冈", "咸宁", "随州",
					"恩施土家族苗族自治州", "仙桃", "潜江", "天门", "神农架林区" },
			{ "长沙", "株洲", "湘潭", "衡阳", "邵阳", "岳阳", "常德", "张家界", "益阳", "郴州", "永州", "怀化", "娄底",
					"湘西土家族苗族自治州" },
			{ "广州", "韶关", "深圳", "珠海", "汕头", "佛山", "江门", "湛江", "茂名", "肇庆", "惠州", "梅州", "汕尾",
					"河源", "阳江", "清远", "东莞", "中山", "潮州", "揭阳", "云浮" },
			{ "南宁", "柳州", "桂林", "梧州", "北海", "防城港", "钦州", "贵港", "玉林", "百色", "贺州", "河池", "来宾",
					"崇左" },
			{ "海口", "三亚", "三沙", "儋州", "五指山", "琼海", "文昌", "万宁", "东方" },
			{ "重庆" },
			{ "成都", "自贡", "攀枝花", "泸州", "德阳", "绵阳", "广元", "遂宁", "内江", "乐山", "南充", "眉山", "宜宾",
					"广安", "达州", "雅安", "巴中", "资阳", "阿坝藏族羌族自治州", "甘孜藏族自治州", "凉山彝族自治州" },
			{ "贵阳", "六盘水", "遵义", "安顺", "毕节", "铜仁", "黔西南布依族苗族自治州", "黔东南苗族侗族自治州", "黔南布依族苗族自治州" },
			{ "昆明", "曲靖", "玉溪", "保山", "昭通", "丽江", "普洱", "临沧", "楚雄彝族自治州", "红河哈尼族彝族自治州",
					"文山壮族苗族自治州", "西双版纳傣族自治州", "大理白族自治州", "德宏傣族景颇族自治州", "怒江傈僳族自治州", "迪庆藏族自治州" },
			{ "拉萨", "日喀则", "昌都", "林芝", "山南", "那曲", "阿里地区" },
			{ "西安", "铜川", "宝鸡", "咸阳", "渭南", "延安", "汉中", "榆林", "安康", "商洛" },
			{ "兰州", "嘉峪关", "金昌", "白银", "天水", "武威", "张掖", "平凉", "酒泉", "庆阳", "定西", "陇南",
					"临夏回族自治州", "甘南藏族自治州" },
			{ "西宁", "海东", "海北藏族自治州", "黄南藏族自治州", "海南藏族自治州", "果洛藏族自治州", "玉树藏族自治州", "海西蒙古族藏族自治州" },
			{ "银川", "石嘴山", "吴忠", "固原", "中卫" },
			{ "乌鲁木齐", "克拉玛依", "吐鲁番", "哈密", "石河子", "昌吉回族自治州", "博尔塔拉蒙古自治州", "巴音郭楞蒙古自治州", "阿克苏地区",
					"克孜勒苏柯尔克孜自治州", "喀什地区", "和田地区", "伊犁哈萨克自治州", "塔城地区", "阿勒泰地区" },
			{ "台北", "新北", "桃园", "台中", "台南", "高雄", "基隆", "新竹", "嘉义" },
			{ "香港" },
			{ "澳门" } };

	/** 筛选用：第一项 "同城"（本人所在地）没有城市；各省的城市前加 "不限"（只按省筛选） */
	private static final String[] FILTER_PROVINCES = new String[PROVINCES.length + 1];
	/**
	 * Sized one larger than CITIES to make room for the 同城 slot at index 0.
	 */
	private static final String[][] FILTER_CITIES = new String[CITIES.length + 1][];

	static {
		FILTER_PROVINCES[0] = "同城";
		// Index 0 gets an empty array rather than null, so a picker can read its length without a
		// null check.
		FILTER_CITIES[0] = new String[0];
		for (int i = 0; i < PROVINCES.length; i++) {
			// Each province moves up by one. For example, 河北 at PROVINCES[2] becomes
			// FILTER_PROVINCES[3], and its 11 cities are copied behind "不限" to form a 12-entry
			// row.
			FILTER_PROVINCES[i + 1] = PROVINCES[i];
			FILTER_CITIES[i + 1] = new String[CITIES[i].length + 1];
			FILTER_CITIES[i + 1][0] = "不限";
			System.arraycopy(CITIES[i], 0, FILTER_CITIES[i + 1], 1, CITIES[i].length);
		}
	}

	/** "from" 到 "to" 的数字，最后加上 top */
	private static String[] numbers(int from, int to, String top) {
		// One slot per integer from from to to inclusive, plus one for top. For example,
		// numbers(18, 50, "50以上") gives 50 - 18 + 2 = 34 items: "18" at index 0, "50" at index 32
		// and "50以上" at index 33. A to below from - 1 gives a negative size and throws.
		String[] items = new String[to - from + 2];
		for (int i = from; i <= to; i++) {
			items[i - from] = String.valueOf(i);
		}
		items[items.length - 1] = top;
		return items;
	}

	/** 第一项 "不限"，其余加单位，"N以上" 变为 "N单位以上" */
	private static String[] withUnit(String[] numbers, String unit) {
		String[] items = new String[numbers.length + 1];
		items[0] = "不限";
		for (int i = 0; i < numbers.length; i++) {
			// The unit goes in front of a trailing 以上, so "180以上" becomes "180cm以上", and after
			// every other value, so "145" becomes "145cm". For TALL_ITEMS the result has 38 items
			// with "不限" first.
			items[i + 1] = numbers[i].endsWith("以上") ? numbers[i].replace("以上", unit + "以上") : numbers[i] + unit;
		}
		return items;
	}

	public static String[] createAgeFilterRegion() {
		return AGE_FILTER_REGION;
	}

	public static String[] createTallFilterRegion() {
		return TALL_FILTER_REGION;
	}

	public static String[] createWeightFilterRegion() {
		return WEIGHT_FILTER_REGION;
	}

	public static String[] createYearRevenueFilterRegion() {
		return YEAR_REVENUE_FILTER_REGION;
	}

	public static String[] createEducationFilterItems() {
		return EDUCATION_FILTER_ITEMS;
	}

	public static String[] createMarriageFilterItems() {
		return MARRIAGE_FILTER_ITEMS;
	}

	public static String[] createPhotoFilterItems() {
		return PHOTO_FILTER_ITEMS;
	}

	public static String[] createVideoAuthenticFilterItems() {
		return VIDEO_AUTHENTIC_FILTER_ITEMS;
	}

	public static String[] createJobAuthenticFilterItems() {
		return JOB_AUTHENTIC_FILTER_ITEMS;
	}

	public static String[] createDateIntentionFilterItems() {
		return DATE_INTENTION_FILTER_ITEMS;
	}

	public static String[] createAgeItems() {
		return AGE_ITEMS;
	}

	/**
	 * Returns the very same array as createAgeItems().
	 */
	public static String[] createAgeWithoutNullItems() {
		return AGE_ITEMS;
	}

	public static String[] createTallItems() {
		return TALL_ITEMS;
	}

	public static String[] createWeightItems() {
		return WEIGHT_ITEMS;
	}

	public static String[] createYearRevenueItems() {
		return YEAR_REVENUE_ITEMS;
	}

	public static String[] createEducationItems() {
		return EDUCATION_ITEMS;
	}

	public static String[] createMarriageItems() {
		return MARRIAGE_ITEMS;
	}

	public static String[] createTallFilterItems() {
		return TALL_FILTER_ITEMS;
	}

	public static String[] createWeightFilterItems() {
		return WEIGHT_FILTER_ITEMS;
	}

	public static String[] createYearRevenueFilterItems() {
		return YEAR_REVENUE_FILTER_ITEMS;
	}

	/** 筛选用的省份，第一项为 "同城" */
	public static String[] createProvinceItems() {
		return FILTER_PROVINCES;
	}

	/** 筛选用的城市，与 createProvinceItems() 下标对应，每省第一项为 "不限" */
	public static String[][] createCityItems() {
		return FILTER_CITIES;
	}

	/** 常驻地区用的省份 */
	public static String[] createProvinceItemsWithLimit() {
		// Returns PROVINCES itself, without the 同城 entry, so each index here is one lower than the
		// same province's index in createProvinceItems().
		return PROVINCES;
	}

	/** 常驻地区用的城市，与 createProvinceItemsWithLimit() 下标对应 */
	public static String[][] createCityItemsWithLimit() {
		return CITIES;
	}
}
