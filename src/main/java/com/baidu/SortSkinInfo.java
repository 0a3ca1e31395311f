/*
 * Plain data for one skin category entry with public fields set directly; toString prints only
 * name, category id and picture URL.
 */
package com.baidu;

public class SortSkinInfo {
   public String cateId;
   public String picUrl;
   public String name;
   public int sortOrder;
   public int skinType;
   public int size;
   public int status;
   public AdInfo preview;

   @Override
   public String toString() {
      return "SortSkinInfo [name=" + this.name + ", cateID=" + this.cateId + ", picUrl=" + this.picUrl + "]";
   }
}
