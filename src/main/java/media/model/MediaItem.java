/*
 * Parcelable holder for a media entry's name, path and URI; instances are only built from a
 * Parcel, through CREATOR.
 */
package media.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class MediaItem implements Parcelable
{
    private String name;
    private String path;
    private Uri uri;

    protected MediaItem(Parcel in)
    {
        // Fields must be read in the order writeToParcel writes them, uri then name then path;
        // changing one side alone scrambles them.
        uri = in.readParcelable(Uri.class.getClassLoader());
        name = in.readString();
        path = in.readString();
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>()
    {
        @Override
        public MediaItem createFromParcel(Parcel in)
        {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size)
        {
            return new MediaItem[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents()
    {
        // Zero: the parcel holds no file descriptors.
        return 0;
    }

    public Uri getUri()
    {
        return this.uri;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(uri, flags);
        dest.writeString(name);
        dest.writeString(path);
    }
}
