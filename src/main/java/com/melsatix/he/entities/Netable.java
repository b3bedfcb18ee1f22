package com.melsatix.he.entities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 通用接口结果: 字段名即接口json的键, 列表与子资料(身体/兴趣/生活)同为Netable
 */
public class Netable implements Serializable {
	private static final long serialVersionUID = 1L;
	private String action;
	private String age;
	private String allowed;
	private String area;
	private String areaid;
	private String askfor;
	private String authority;
	private String babyid;
	private String badge_200;
	private String badgeid;
	private String birth;
	private String birth_lunar;
	private String blood;
	private String body_open;
	private Netable body_profile;
	private String children;
	private String chinesezodiac;
	private String community;
	private String constellation;
	private String cont;
	private String cover;
	private String cover_800;
	private String date;
	private String familyid;
	private String first;
	private String grow_num;
	private String growid;
	private String gx;
	private String gy;
	private String height;
	private String hobby_open;
	private Netable hobby_profile;
	private String id;
	private String img_square;
	private String inviteeids;
	private int isOnline;
	private String iscreater;
	private String[] items;
	private String json;
	private String life_open;
	private Netable life_profile;
	private ArrayList<Netable> list;
	private ArrayList<Netable> member_list;
	private String mobile;
	private String msg_alert;
	private String msg_shock;
	private String msg_sound;
	private String msgid;
	private String name;
	private String noticeid;
	private String open_userid;
	private String origin;
	private String petname;
	private String photo;
	private ArrayList<Netable> photo_list;
	private ArrayList<Netable> photo_recent;
	private String photo_small;
	private String photoid;
	private String place;
	private String portrait;
	private String portrait_200;
	private String portraitid;
	private String post_alert;
	private String postid;
	private String realname;
	private String record_num;
	private String recordid;
	private String region;
	private String regionid;
	private String rename;
	private String replyid;
	private String result;
	private String sex;
	private String summary;
	private String time;
	private int unread;
	private String url;
	private String user_portrait_200;
	private String user_rename;
	private String userid;
	private String video;
	private ArrayList<Netable> video_list;
	private String videoid;
	private String weight;
	private boolean caozuo;
	private boolean fromSelf;
	private boolean isadd;
	private boolean istoln;
	private boolean placeshow;
	private boolean remove;
	private boolean select;
	private String book;
	private String bwh;
	private String car;
	private String consume;
	private String drinking;
	private String exercise;
	private String face;
	private String figure;
	private String food;
	private String foot;
	private String healthy;
	private String hobby;
	private String housework;
	private String movie;
	private String music;
	private String occupation;
	private String pet;
	private String religion;
	private String resting;
	private String shoulder;
	private String smoking;
	private String social;
	private String sport;
	private String tour;
	private String tv;
	private String unit;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getAllowed() {
		return allowed;
	}

	public void setAllowed(String allowed) {
		this.allowed = allowed;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAreaid() {
		return areaid;
	}

	public void setAreaid(String areaid) {
		this.areaid = areaid;
	}

	public String getAskfor() {
		return askfor;
	}

	public void setAskfor(String askfor) {
		this.askfor = askfor;
	}

	public String getAuthority() {
		return authority;
	}

	public void setAuthority(String authority) {
		this.authority = authority;
	}

	public String getBabyid() {
		return babyid;
	}

	public void setBabyid(String babyid) {
		this.babyid = babyid;
	}

	public String getBadge_200() {
		return badge_200;
	}

	public void setBadge_200(String badge_200) {
		this.badge_200 = badge_200;
	}

	public String getBadgeid() {
		return badgeid;
	}

	public void setBadgeid(String badgeid) {
		this.badgeid = badgeid;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getBirth_lunar() {
		return birth_lunar;
	}

	public void setBirth_lunar(String birth_lunar) {
		this.birth_lunar = birth_lunar;
	}

	public String getBlood() {
		return blood;
	}

	public void setBlood(String blood) {
		this.blood = blood;
	}

	public String getBody_open() {
		return body_open;
	}

	public void setBody_open(String body_open) {
		this.body_open = body_open;
	}

	public Netable getBody_profile() {
		return body_profile;
	}

	public void setBody_profile(Netable body_profile) {
		this.body_profile = body_profile;
	}

	public String getChildren() {
		return children;
	}

	public void setChildren(String children) {
		this.children = children;
	}

	public String getChinesezodiac() {
		return chinesezodiac;
	}

	public void setChinesezodiac(String chinesezodiac) {
		this.chinesezodiac = chinesezodiac;
	}

	public String getCommunity() {
		return community;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getCont() {
		return cont;
	}

	public void setCont(String cont) {
		this.cont = cont;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getCover_800() {
		return cover_800;
	}

	public void setCover_800(String cover_800) {
		this.cover_800 = cover_800;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getFamilyid() {
		return familyid;
	}

	public void setFamilyid(String familyid) {
		this.familyid = familyid;
	}

	public String getFirst() {
		return first;
	}

	public void setFirst(String first) {
		this.first = first;
	}

	public String getGrow_num() {
		return grow_num;
	}

	public void setGrow_num(String grow_num) {
		this.grow_num = grow_num;
	}

	public String getGrowid() {
		return growid;
	}

	public void setGrowid(String growid) {
		this.growid = growid;
	}

	public String getGx() {
		return gx;
	}

	public void setGx(String gx) {
		this.gx = gx;
	}

	public String getGy() {
		return gy;
	}

	public void setGy(String gy) {
		this.gy = gy;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getHobby_open() {
		return hobby_open;
	}

	public void setHobby_open(String hobby_open) {
		this.hobby_open = hobby_open;
	}

	public Netable getHobby_profile() {
		return hobby_profile;
	}

	public void setHobby_profile(Netable hobby_profile) {
		this.hobby_profile = hobby_profile;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImg_square() {
		return img_square;
	}

	public void setImg_square(String img_square) {
		this.img_square = img_square;
	}

	public String getInviteeids() {
		return inviteeids;
	}

	public void setInviteeids(String inviteeids) {
		this.inviteeids = inviteeids;
	}

	public int getIsOnline() {
		return isOnline;
	}

	public void setIsOnline(int isOnline) {
		this.isOnline = isOnline;
	}

	public String getIscreater() {
		return iscreater;
	}

	public void setIscreater(String iscreater) {
		this.iscreater = iscreater;
	}

	public String[] getItems() {
		return items;
	}

	public void setItems(String[] items) {
		this.items = items;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public String getLife_open() {
		return life_open;
	}

	public void setLife_open(String life_open) {
		this.life_open = life_open;
	}

	public Netable getLife_profile() {
		return life_profile;
	}

	public void setLife_profile(Netable life_profile) {
		this.life_profile = life_profile;
	}

	public ArrayList<Netable> getList() {
		return list;
	}

	public void setList(ArrayList<Netable> list) {
		this.list = list;
	}

	public ArrayList<Netable> getMember_list() {
		return member_list;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMsg_alert() {
		return msg_alert;
	}

	public void setMsg_alert(String msg_alert) {
		this.msg_alert = msg_alert;
	}

	public String getMsg_shock() {
		return msg_shock;
	}

	public void setMsg_shock(String msg_shock) {
		this.msg_shock = msg_shock;
	}

	public String getMsg_sound() {
		return msg_sound;
	}

	public void setMsg_sound(String msg_sound) {
		this.msg_sound = msg_sound;
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNoticeid() {
		return noticeid;
	}

	public void setNoticeid(String noticeid) {
		this.noticeid = noticeid;
	}

	public String getOpen_userid() {
		return open_userid;
	}

	public void setOpen_userid(String open_userid) {
		this.open_userid = open_userid;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public String getPetname() {
		return petname;
	}

	public void setPetname(String petname) {
		this.petname = petname;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public ArrayList<Netable> getPhoto_list() {
		return photo_list;
	}

	public void setPhoto_list(ArrayList<Netable> photo_list) {
		this.photo_list = photo_list;
	}

	public ArrayList<Netable> getPhoto_recent() {
		return photo_recent;
	}

	public void setPhoto_recent(ArrayList<Netable> photo_recent) {
		this.photo_recent = photo_recent;
	}

	public String getPhoto_small() {
		return photo_small;
	}

	public void setPhoto_small(String photo_small) {
		this.photo_small = photo_small;
	}

	public String getPhotoid() {
		return photoid;
	}

	public void setPhotoid(String photoid) {
		this.photoid = photoid;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getPortrait_200() {
		return portrait_200;
	}

	public void setPortrait_200(String portrait_200) {
		this.portrait_200 = portrait_200;
	}

	public String getPortraitid() {
		return portraitid;
	}

	public void setPortraitid(String portraitid) {
		this.portraitid = portraitid;
	}

	public String getPost_alert() {
		return post_alert;
	}

	public void setPost_alert(String post_alert) {
		this.post_alert = post_alert;
	}

	public String getPostid() {
		return postid;
	}

	public void setPostid(String postid) {
		this.postid = postid;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getRecord_num() {
		return record_num;
	}

	public void setRecord_num(String record_num) {
		this.record_num = record_num;
	}

	public String getRecordid() {
		return recordid;
	}

	public void setRecordid(String recordid) {
		this.recordid = recordid;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getRegionid() {
		return regionid;
	}

	public void setRegionid(String regionid) {
		this.regionid = regionid;
	}

	public String getRename() {
		return rename;
	}

	public void setRename(String rename) {
		this.rename = rename;
	}

	public String getReplyid() {
		return replyid;
	}

	public void setReplyid(String replyid) {
		this.replyid = replyid;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUser_portrait_200() {
		return user_portrait_200;
	}

	public void setUser_portrait_200(String user_portrait_200) {
		this.user_portrait_200 = user_portrait_200;
	}

	public String getUser_rename() {
		return user_rename;
	}

	public void setUser_rename(String user_rename) {
		this.user_rename = user_rename;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public ArrayList<Netable> getVideo_list() {
		return video_list;
	}

	public void setVideo_list(ArrayList<Netable> video_list) {
		this.video_list = video_list;
	}

	public String getVideoid() {
		return videoid;
	}

	public void setVideoid(String videoid) {
		this.videoid = videoid;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public boolean isCaozuo() {
		return caozuo;
	}

	public void setCaozuo(boolean caozuo) {
		this.caozuo = caozuo;
	}

	public boolean isFromSelf() {
		return fromSelf;
	}

	public void setFromSelf(boolean fromSelf) {
		this.fromSelf = fromSelf;
	}

	public boolean isIsadd() {
		return isadd;
	}

	public void setIsadd(boolean isadd) {
		this.isadd = isadd;
	}

	public boolean isIstoln() {
		return istoln;
	}

	public void setIstoln(boolean istoln) {
		this.istoln = istoln;
	}

	public boolean isPlaceshow() {
		return placeshow;
	}

	public void setPlaceshow(boolean placeshow) {
		this.placeshow = placeshow;
	}

	public boolean isRemove() {
		return remove;
	}

	public void setRemove(boolean remove) {
		this.remove = remove;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public String getBook() {
		return book;
	}

	public void setBook(String book) {
		this.book = book;
	}

	public String getBwh() {
		return bwh;
	}

	public void setBwh(String bwh) {
		this.bwh = bwh;
	}

	public String getCar() {
		return car;
	}

	public void setCar(String car) {
		this.car = car;
	}

	public String getConsume() {
		return consume;
	}

	public void setConsume(String consume) {
		this.consume = consume;
	}

	public String getDrinking() {
		return drinking;
	}

	public void setDrinking(String drinking) {
		this.drinking = drinking;
	}

	public String getExercise() {
		return exercise;
	}

	public void setExercise(String exercise) {
		this.exercise = exercise;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getFigure() {
		return figure;
	}

	public void setFigure(String figure) {
		this.figure = figure;
	}

	public String getFood() {
		return food;
	}

	public void setFood(String food) {
		this.food = food;
	}

	public String getFoot() {
		return foot;
	}

	public void setFoot(String foot) {
		this.foot = foot;
	}

	public String getHealthy() {
		return healthy;
	}

	public void setHealthy(String healthy) {
		this.healthy = healthy;
	}

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public String getHousework() {
		return housework;
	}

	public void setHousework(String housework) {
		this.housework = housework;
	}

	public String getMovie() {
		return movie;
	}

	public void setMovie(String movie) {
		this.movie = movie;
	}

	public String getMusic() {
		return music;
	}

	public void setMusic(String music) {
		this.music = music;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public String getPet() {
		return pet;
	}

	public void setPet(String pet) {
		this.pet = pet;
	}

	public String getReligion() {
		return religion;
	}

	public void setReligion(String religion) {
		this.religion = religion;
	}

	public String getResting() {
		return resting;
	}

	public void setResting(String resting) {
		this.resting = resting;
	}

	public String getShoulder() {
		return shoulder;
	}

	public void setShoulder(String shoulder) {
		this.shoulder = shoulder;
	}

	public String getSmoking() {
		return smoking;
	}

	public void setSmoking(String smoking) {
		this.smoking = smoking;
	}

	public String getSocial() {
		return social;
	}

	public void setSocial(String social) {
		this.social = social;
	}

	public String getSport() {
		return sport;
	}

	public void setSport(String sport) {
		this.sport = sport;
	}

	public String getTour() {
		return tour;
	}

	public void setTour(String tour) {
		this.tour = tour;
	}

	public String getTv() {
		return tv;
	}

	public void setTv(String tv) {
		this.tv = tv;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

}
