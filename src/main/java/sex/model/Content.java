/*
 * Holds one content item, typed as an episode, a step or a package, with its media links, pricing,
 * rating, user record flags and related items, and turns those values into display labels, icon
 * resources and navigation. Fields are nullable boxed values read and written through getters and
 * setters; parent, stats, data and contents are themselves Content objects, so items nest.
 * redirect stores the item in AppInstance and then opens a screen chosen by type. getMedia and
 * getMediaList pick non-blank links in a fixed order, from audio through rising video resolutions.
 */
package sex.model;

import java.util.ArrayList;
import java.util.Iterator;

import sex.R;
import sex.activity.PackageActivity;
import sex.activity.SessionActivity;
import sex.instance.AppInstance;
import sex.lib.BaseActivity;

public class Content
{
	
	/**
	 * Values expected in content_type; redirect and getTypeFormat switch on them.
	 */
	public static final int TYPE_EPISODE = 0;
	public static final int TYPE_STEP = 1;
	public static final int TYPE_PACKAGE = 2;
	
	/**
	 * Values expected in content_format, read by getMediaTypeFormat and getMediaTypeResource.
	 */
	public static final int FORMAT_VIDEO = 0;
	public static final int FORMAT_AUDIO = 1;
	public static final int FORMAT_IMAGE = 2;
	public static final int FORMAT_TEXT = 3;
	public static final int FORMAT_PDF = 4;
	
	private String content_id;
	private String content_title;
	private String content_description;
	private String content_share;
	private String content_duration;
	private String content_icon;
	private String content_cover;
	private String content_poster;
	private String content_author;
	private String[] content_tags;
	/**
	 * Boxed so that an absent rate stays null; getRateResource treats null the same as 0.
	 */
	private Float content_rate;
	private Integer content_voters;
	private Integer content_type;
	private Integer content_format;
	private String content_brief;
	private Attach[] content_attachments;
	/**
	 * Prices are whole numbers; isPurchased reads only content_sell_price.
	 */
	private Integer content_price;
	private Integer content_discount;
	private Integer content_sell_price;
	private Long content_views;
	private String content_audio;
	/**
	 * Video links by resolution; getMedia and getMediaList check them from the lowest resolution
	 * upward.
	 */
	private String content_link_240;
	private String content_link_360;
	private String content_link_480;
	private String content_link_720;
	private String content_link_1080;
	private String content_picture;
	private String content_pdf;
	private String content_size;
	private Boolean content_sub_sell;
	/**
	 * parent, stats, data and contents reuse this type, so one class describes both an item and
	 * its related items; stats carries the record flags that isFinished reads.
	 */
	private Content parent;
	private Content stats;
	private Content[] data;
	private Content[] contents;
	
	/**
	 * Nullable flags; the helpers below treat null as false.
	 */
	private Boolean accessible;
	private Boolean record_download;
	private Boolean record_share;
	private Boolean record_finished;
	private Boolean record_favorite;
	private String path;
	/**
	 * transient, so deleted and offline are skipped by serialization that honours that modifier
	 * and come back as false and null when an object is rebuilt.
	 */
	private transient boolean deleted;
	private Integer progress;
	private Integer total;
	private transient Boolean offline;
	
	public String getContent_pdf()
	{
		return content_pdf;
	}
	
	public void setContent_pdf(String content_pdf)
	{
		this.content_pdf = content_pdf;
	}
	
	public Boolean getContent_sub_sell()
	{
		return content_sub_sell;
	}
	
	public void setContent_sub_sell(Boolean content_sub_sell)
	{
		this.content_sub_sell = content_sub_sell;
	}
	
	public String getContent_link_240()
	{
		return content_link_240;
	}
	
	public void setContent_link_240(String content_link_240)
	{
		this.content_link_240 = content_link_240;
	}
	
	public String getContent_link_360()
	{
		return content_link_360;
	}
	
	public void setContent_link_360(String content_link_360)
	{
		this.content_link_360 = content_link_360;
	}
	
	public String getContent_link_480()
	{
		return content_link_480;
	}
	
	public void setContent_link_480(String content_link_480)
	{
		this.content_link_480 = content_link_480;
	}
	
	public Boolean getAccessible()
	{
		return accessible;
	}
	
	public void setAccessible(Boolean accessible)
	{
		this.accessible = accessible;
	}
	
	public Boolean getRecord_download()
	{
		return record_download;
	}
	
	public void setRecord_download(Boolean record_download)
	{
		this.record_download = record_download;
	}
	
	public Boolean getRecord_share()
	{
		return record_share;
	}
	
	public void setRecord_share(Boolean record_share)
	{
		this.record_share = record_share;
	}
	
	public Boolean getRecord_finished()
	{
		return record_finished;
	}
	
	public void setRecord_finished(Boolean record_finished)
	{
		this.record_finished = record_finished;
	}
	
	public Boolean getRecord_favorite()
	{
		return record_favorite;
	}
	
	public void setRecord_favorite(Boolean record_favorite)
	{
		this.record_favorite = record_favorite;
	}
	
	public Content getStats()
	{
		return stats;
	}
	
	public void setStats(Content stats)
	{
		this.stats = stats;
	}
	
	public Content[] getData()
	{
		return data;
	}
	
	public void setData(Content[] data)
	{
		this.data = data;
	}
	
	public String getContent_id()
	{
		return content_id;
	}
	
	public void setContent_id(String content_id)
	{
		this.content_id = content_id;
	}
	
	public Integer getContent_type()
	{
		return content_type;
	}
	
	public void setContent_type(Integer content_type)
	{
		this.content_type = content_type;
	}
	
	public Integer getContent_format()
	{
		return content_format;
	}
	
	public void setContent_format(Integer content_format)
	{
		this.content_format = content_format;
	}
	
	public String getContent_title()
	{
		return content_title;
	}
	
	public void setContent_title(String content_title)
	{
		this.content_title = content_title;
	}
	
	public String getContent_brief()
	{
		return content_brief;
	}
	
	public void setContent_brief(String content_brief)
	{
		this.content_brief = content_brief;
	}
	
	public String getContent_description()
	{
		// Unlike the other getters, the stored text goes through BaseActivity.filter, so the
		// result can differ from what setContent_description stored.
		return BaseActivity.filter(content_description);
	}
	
	public void setContent_description(String content_description)
	{
		this.content_description = content_description;
	}
	
	public String getContent_share()
	{
		return content_share;
	}
	
	public void setContent_share(String content_share)
	{
		this.content_share = content_share;
	}
	
	public String getContent_duration()
	{
		return content_duration;
	}
	
	public void setContent_duration(String content_duration)
	{
		this.content_duration = content_duration;
	}
	
	public String getContent_icon()
	{
		return content_icon;
	}
	
	public void setContent_icon(String content_icon)
	{
		this.content_icon = content_icon;
	}
	
	public String getContent_cover()
	{
		return content_cover;
	}
	
	public void setContent_cover(String content_cover)
	{
		this.content_cover = content_cover;
	}
	
	public String getContent_poster()
	{
		return content_poster;
	}
	
	public void setContent_poster(String content_poster)
	{
		this.content_poster = content_poster;
	}
	
	public Float getContent_rate()
	{
		return content_rate;
	}
	
	public void setContent_rate(Float content_rate)
	{
		this.content_rate = content_rate;
	}
	
	public Integer getContent_voters()
	{
		return content_voters;
	}
	
	public void setContent_voters(Integer content_voters)
	{
		this.content_voters = content_voters;
	}
	
	public String getContent_author()
	{
		return content_author;
	}
	
	public void setContent_author(String content_author)
	{
		this.content_author = content_author;
	}
	
	public String[] getContent_tags()
	{
		return content_tags;
	}
	
	public void setContent_tags(String[] content_tags)
	{
		this.content_tags = content_tags;
	}
	
	public Integer getContent_price()
	{
		return content_price;
	}
	
	public void setContent_price(Integer content_price)
	{
		this.content_price = content_price;
	}
	
	public Integer getContent_discount()
	{
		return content_discount;
	}
	
	public void setContent_discount(Integer content_discount)
	{
		this.content_discount = content_discount;
	}
	
	public Integer getContent_sell_price()
	{
		return content_sell_price;
	}
	
	public void setContent_sell_price(Integer content_sell_price)
	{
		this.content_sell_price = content_sell_price;
	}
	
	public Attach[] getContent_attachments()
	{
		return content_attachments;
	}
	
	public void setContent_attachments(Attach[] content_attachments)
	{
		this.content_attachments = content_attachments;
	}
	
	public Long getContent_views()
	{
		return content_views;
	}
	
	public void setContent_views(Long content_views)
	{
		this.content_views = content_views;
	}
	
	public String getContent_audio()
	{
		return content_audio;
	}
	
	public void setContent_audio(String content_audio)
	{
		this.content_audio = content_audio;
	}
	
	public String getContent_picture()
	{
		return content_picture;
	}
	
	public void setContent_picture(String content_picture)
	{
		this.content_picture = content_picture;
	}
	
	public String getContent_link_720()
	{
		return content_link_720;
	}
	
	public void setContent_link_720(String content_link_720)
	{
		this.content_link_720 = content_link_720;
	}
	
	public Content[] getContents()
	{
		return contents;
	}
	
	public void setContents(Content[] contents)
	{
		this.contents = contents;
	}
	
	public String getContent_link_1080()
	{
		return content_link_1080;
	}
	
	public void setContent_link_1080(String content_link_1080)
	{
		this.content_link_1080 = content_link_1080;
	}
	
	public String getContent_size()
	{
		return content_size;
	}
	
	public void setContent_size(String content_size)
	{
		this.content_size = content_size;
	}
	
	public Content getParent()
	{
		return parent;
	}
	
	public void setParent(Content parent)
	{
		this.parent = parent;
	}
	
	public void redirect(BaseActivity baseActivity)
	{
		try
		{
			// The item is stored before any navigation, whatever its type.
			AppInstance.getInstance().setContent(this);
			// content_type is unboxed here, so a null type throws inside the try and is only
			// logged; a value matching no case opens nothing.
			switch (content_type)
			{
				case TYPE_EPISODE:
					baseActivity.redirect(SessionActivity.class);
					break;
				// Steps and packages both open PackageActivity.
				case TYPE_STEP:
				case TYPE_PACKAGE:
					baseActivity.redirect(PackageActivity.class);
					break;
			}
		}
		catch (Throwable throwable)
		{
			throwable.printStackTrace();
		}
	}
	
	public String getTypeFormat()
	{
		// TYPE_STEP and any other value fall through to the final label.
		switch (content_type)
		{
			case TYPE_EPISODE:
				return "\u062c\u0644\u0633\u0647 \u0622\u0645\u0648\u0632\u0634\u06cc";
			case TYPE_PACKAGE:
				return "\u062f\u0648\u0631\u0647 \u0622\u0645\u0648\u0632\u0634\u06cc";
		}
		return "\u0628\u062e\u0634 \u0622\u0645\u0648\u0632\u0634\u06cc";
	}
	
	public String getMediaTypeFormat()
	{
		// FORMAT_VIDEO and unknown formats share the final label, and PDF shares the text label.
		switch (content_format)
		{
			case FORMAT_AUDIO:
				return "\u0641\u0627\u06cc\u0644 \u0635\u0648\u062a\u06cc";
			case FORMAT_IMAGE:
				return "\u0641\u0627\u06cc\u0644 \u0639\u06a9\u0633";
			case FORMAT_PDF:
			case FORMAT_TEXT:
				return "\u0641\u0627\u06cc\u0644 \u062e\u0648\u0627\u0646\u062f\u0646\u06cc";
		}
		return "\u0641\u0627\u06cc\u0644 \u0648\u06cc\u062f\u06cc\u0648\u06cc\u06cc";
	}
	
	public int getRateResource()
	{
		// Rates round to the nearest half star, with thresholds at quarter points; 2.6 is below
		// 2.75 and gives star_2_5, while 4.8 passes every test and gives star_5.
		if (content_rate == null || content_rate == 0)
			return R.mipmap.star_0;
		else if (content_rate < 0.75f)
			return R.mipmap.star_0_5;
		else if (content_rate < 1.25f)
			return R.mipmap.star_1;
		else if (content_rate < 1.75f)
			return R.mipmap.star_1_5;
		else if (content_rate < 2.25f)
			return R.mipmap.star_2;
		else if (content_rate < 2.75f)
			return R.mipmap.star_2_5;
		else if (content_rate < 3.25f)
			return R.mipmap.star_3;
		else if (content_rate < 3.75f)
			return R.mipmap.star_3_5;
		else if (content_rate < 4.25f)
			return R.mipmap.star_4;
		else if (content_rate < 4.75f)
			return R.mipmap.star_4_5;
		return R.mipmap.star_5;
	}
	
	public int getMediaTypeResource()
	{
		// A null format returns 0, meaning no resource; text, PDF and unknown formats fall through
		// to icon_pdf.
		if (content_format == null)
			return 0;
		switch (content_format)
		{
			case FORMAT_AUDIO:
				return R.mipmap.icon_play_voice;
			case FORMAT_IMAGE:
				return R.mipmap.icon_play_image;
			case FORMAT_VIDEO:
				return R.mipmap.icon_play;
		}
		return R.mipmap.icon_pdf;
	}
	
	public boolean isPurchased()
	{
		// Purchased means a positive sell price and accessible set to true, so a free item never
		// counts as purchased even when it is accessible.
		return content_sell_price > 0 && accessible != null && accessible;
	}
	
	public boolean isFinished()
	{
		// Reads the record flag of the stats object, not this item's own record_finished; missing
		// stats or a null flag counts as not finished.
		return stats != null && stats.record_finished != null && stats.record_finished;
	}
	
	public boolean isUnderStep()
	{
		// Depends on the parent set through setParent, whose boxed type is unboxed for the
		// comparison.
		return getParent().getContent_type() == TYPE_STEP;
	}
	
	public Integer getProgress()
	{
		return progress;
	}
	
	public void setProgress(Integer progress)
	{
		this.progress = progress;
	}
	
	public Integer getTotal()
	{
		return total;
	}
	
	public void setTotal(Integer total)
	{
		this.total = total;
	}
	
	public Media getMedia()
	{
		// Returns the first non-blank link in the order audio, 240, 360, 480, 720, PDF; with null
		// audio, a whitespace-only 240 link and a set 360 link it returns the 360 media, and it
		// returns null when all are blank.
		if (getContent_audio() != null && getContent_audio().trim().length() > 0)
			return new Media(getContent_audio(), "\u0635\u0648\u062a\u06cc");
		else if (getContent_link_240() != null && getContent_link_240().trim().length() > 0)
			return new Media(getContent_link_240(), "240");
		else if (getContent_link_360() != null && getContent_link_360().trim().length() > 0)
			return new Media(getContent_link_360(), "360");
		else if (getContent_link_480() != null && getContent_link_480().trim().length() > 0)
			return new Media(getContent_link_480(), "480");
		else if (getContent_link_720() != null && getContent_link_720().trim().length() > 0)
			return new Media(getContent_link_720(), "720");
		else if (getContent_pdf() != null && getContent_pdf().trim().length() > 0)
			return new Media(getContent_pdf(), "PDF");
		return null;
	}
	
	public ArrayList<Media> getMediaList()
	{
		// Collects every non-blank link from audio and the four video sizes in that order, so an
		// item with only 480 and 720 links yields two entries.
		ArrayList<Media> mediaList = new ArrayList<>();
		if (getContent_audio() != null && getContent_audio().trim().length() > 0)
			mediaList.add(new Media(getContent_audio(), "\u0635\u0648\u062a\u06cc"));
		if (getContent_link_240() != null && getContent_link_240().trim().length() > 0)
			mediaList.add(new Media(getContent_link_240(), "240"));
		if (getContent_link_360() != null && getContent_link_360().trim().length() > 0)
			mediaList.add(new Media(getContent_link_360(), "360"));
		if (getContent_link_480() != null && getContent_link_480().trim().length() > 0)
			mediaList.add(new Media(getContent_link_480(), "480"));
		if (getContent_link_720() != null && getContent_link_720().trim().length() > 0)
			mediaList.add(new Media(getContent_link_720(), "720"));
		// Only the first media is marked as selected
		Iterator<Media> iterator = mediaList.iterator();
		// An empty list has nothing to select and is returned as it is.
		if (iterator.hasNext())
			iterator.next().setSelected(true);
		return mediaList;
	}
	
	public void setPath(String path)
	{
		this.path = path;
	}
	
	public String getPath()
	{
		return path;
	}
	
	public boolean isDeleted()
	{
		return deleted;
	}
	
	public void setDeleted(boolean deleted)
	{
		this.deleted = deleted;
	}
	
	public void setOffline(Boolean offline)
	{
		this.offline = offline;
	}
	
	public Boolean getOffline()
	{
		return offline;
	}
}
