/*
 * Extends ZipEntry with platform, internal and external attributes, a list of extra fields and an
 * optional name that replaces the one given to the constructor. The list is the source of the raw
 * extra bytes: setExtraFields stores it and updateExtra merges each field's local data back into
 * the entry, while setExtra goes the other way by parsing bytes into fields.
 */
package app.zip.extra;

import java.util.Vector;
import java.util.zip.ZipEntry;

public class ExtendedZipEntry extends ZipEntry implements Cloneable
{
	 private int platform;
	 private int internalAttributes;
	 private long externalAttributes;
	 private Vector extraFields;
	 private String overriddenName;

	 protected ExtendedZipEntry()
	 {
		 super("");
		 platform = 0;
		 internalAttributes = 0;
		 externalAttributes = 0L;
		 extraFields = null;
		 overriddenName = null;
	 }
	
	 public int getPlatform()
	 {
		 return platform;
	 }
	 
	 public void setPlatform(int platform)
	 {
		 this.platform = platform;
	 }
	 
	 public void setExternalAttributes(long external)
	 {
		 externalAttributes = external;
	 }
	 
	 protected void setOverriddenName(String name)
	 {
		 overriddenName = name;
	 }
	 
	 public void setExtraFields(ZipExtraField fields[])
	 {
		 extraFields = new Vector();
		 for(int i = 0; i < fields.length; i++)
			 extraFields.addElement(fields[i]);
		 
		 updateExtra();
	 }
	 
	 public long getExternalAttributes()
	 {
		 return externalAttributes;
	 }
	 
	 protected void setInternalAttributes(int value)
	 {
		 internalAttributes = value;
	 }
	 
	 public int getInternalAttributes()
	 {
		 return internalAttributes;
	 }
	 
	 public Object clone()
	 {
		 ExtendedZipEntry e = (ExtendedZipEntry)super.clone();
		 // This copy is replaced right after by setExtraFields, which also rebuilds the clone's
		 // raw extra bytes.
		 e.extraFields = extraFields != null ? (Vector)extraFields.clone() : null;
		 e.setPlatform(getPlatform());
		 e.setExternalAttributes(getExternalAttributes());
		 e.setExtraFields(getExtraFields());
		 return e;
	 }
	 
	 public ZipExtraField[] getExtraFields()
	 {
		 ZipExtraField fields[];
		 if(extraFields == null)
		 {
			 fields = new ZipExtraField[0];
		 } else
		 {
			 fields = new ZipExtraField[extraFields.size()];
			 extraFields.copyInto(fields);
		 }
		 return fields;
	 }
	 
	 protected void updateExtra()
	 {
		 // Calls ZipEntry's setExtra directly; the override in this class would parse the bytes
		 // and call back into this method.
		 super.setExtra(ExtraFieldUtils.mergeLocalData(getExtraFields()));
	 }
	 
	 public boolean equals(Object obj)
	 {
		 // Identity equality; hashCode uses the name, so equal objects always have equal hashes.
		 return this == obj;
	 }
	 
	 public byte[] getCentralExtra()
	 {
		 return ExtraFieldUtils.mergeCentralData(getExtraFields());
	 }
	 
	 public String getName()
	 {
		 return overriddenName != null ? overriddenName : super.getName();
	 }
	 
	 public int hashCode()
	 {
		 return getName().hashCode();
	 }
	 
	 public boolean isDirectory()
	 {
		 return getName().endsWith("/");
	 }
	 
	 public void setExtra(byte extra[])
	 {
		 try
		 {
			 setExtraFields(ExtraFieldUtils.parse(extra));
		 }
		 catch(Exception e)
		 {
			 // Only the message is kept; the original exception and its type are dropped.
			 throw new RuntimeException(e.getMessage());
		 }
	 }

}
