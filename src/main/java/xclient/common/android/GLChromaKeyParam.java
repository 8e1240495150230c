/*
 * Holds the chroma-key settings for one rendered instance: the key colour as 0–1 floats, the
 * keying thresholds, fade alpha and playback speed, plus a tag used to pick which instance
 * renders. Setters store values as given, without clamping.
 */
package xclient.common.android;

public class GLChromaKeyParam {
	
	
	public float KeyRed = 0.0f;         //R
	/**
	 * The default key colour is pure green (0, 1, 0).
	 */
	public float KeyGreen = 1.0f;       //G
	public float KeyBlue = 0.0f;          //B
	public float Cutoff = 0f;
	public float Feathering = 0.53f;
	public float Sharpening = 0.53f;
	public float Despill = 0.33f;
	public float DespillLuma = 1.0f;
	public float FadeAlpha = 1.0f;
	public float PlaySpeed = 1.0f;
	
	// signal tag, used to choose which instance to render
	public String renderTag = null;
	
	
	/**
	 * Copies every field, the tag included; p must not be null.
	 */
	public void CopyFrom(GLChromaKeyParam p)
	{
		KeyRed = p.KeyRed;
		KeyGreen = p.KeyGreen;
		KeyBlue = p.KeyBlue;
		Cutoff = p.Cutoff;
		Feathering = p.Feathering;
		Sharpening = p.Sharpening;
		Despill = p.Despill;
		DespillLuma = p.DespillLuma;
		FadeAlpha = p.FadeAlpha;
		PlaySpeed = p.PlaySpeed;
		renderTag = p.renderTag;
	}
	
	public void setRenderTag(String tag)
	{
		renderTag = tag;
	}
	
	public boolean isRenderTag(String tag)
	{
		// A null tag never matches, and case is ignored, so "Main" matches "main".
		return (renderTag != null && renderTag.equalsIgnoreCase(tag));
	}

	public void setKeyColor(int red, int green, int blue)
	{
		// Scales 0–255 channel values to 0–1, e.g. 128 becomes about 0.502.
		KeyRed = (float)red/255.0f;
		KeyGreen = (float)green/255.0f;
		KeyBlue = (float)blue/255.0f;
	}
	
	public void SetKeyAlpha(float alpha)
	{
		FadeAlpha = alpha;
	}
	
	public void SetPlaySpeed(float speed)
	{
		PlaySpeed = speed;
	}

	public void setKeyParam(float cutoff, float feathering, float sharpening, 
							  float despill, float despillLuma)
	{
		Cutoff = cutoff;
		Feathering = feathering;
		Sharpening = sharpening;
		Despill = despill;
		DespillLuma = despillLuma;
	}
}
