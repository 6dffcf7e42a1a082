/*
 * Estimates an unknown position from three anchor points and the measured distance to each.
 * triPts2PtIndoorLocation orders the anchors clockwise and uses the law of cosines on the angles
 * at the unknown point to decide whether it lies inside their triangle. It then calls
 * pts2OneIndoorLocation once per side, choosing a rotation direction for each side, and returns
 * the centroid of the three candidates as a 1x2 array.
 */
package com.cyvetix.walktravel.common;

/*
获取室内定位点的坐标集
*/
public class IndoorLocation {

	 // 判断两个路标点和参考点之间的夹角是否小于180度。顺时针和逆时针取决于定位点在参考点顺时针还是逆时针方向
    private static boolean isClockwiseTriangle(double refx,double refy,double lanx1,double lany1,double lanx2,double lany2) {
        // The expression is the negated 2D cross product of ref→1 and ref→2. For ref (0,0), point
        // 1 (0,1) and point 2 (1,0), it gives 1·1−0·0=1>0, so the result is true for clockwise
        // order.
        if((lany1-refy)*(lanx2-refx)-(lanx1-refx)*(lany2-refy)>0) {
            return true;
        }
        else return false;

    }

   //由三角形的两个点求第三个点
   //clockwise表示是否顺时针旋转
   private static double[][] pts2OneIndoorLocation(double refx,double refy,double lanx,double lany,
                                              double twoPtDist,double refDist,double lanDist,boolean clockwise) {

		//clockwise == true表示是顺时针
    	int cw = -1;
    	if(clockwise) cw = 1;

    	//first由于acos函数值域只有0-180度，故需要先确定路标点大致的方向
    	double theta1 = Math.atan(Math.abs((lany-refy)/(lanx-refx))) *180/Math.PI;
        if(lany-refy >= 0 && lanx-refx <0) theta1 = 180 - theta1;
        		else if(lany-refy<0 && lanx-refx <0) theta1 += 180;
				else if(lany-refy<0 && lanx-refx >=0) theta1 = 360 - theta1;

        //然后由余弦定理求出参考点处的夹角，按旋转方向在路标点方向上偏转，得到第三个点的方位角
        double theta = theta1 - cw*Math.acos((refDist*refDist + twoPtDist*twoPtDist - lanDist*lanDist) / (2*refDist*twoPtDist))*180/Math.PI;
        double lanx_ = refx + refDist * Math.cos(theta/180*Math.PI);
        double lany_ = refy + refDist * Math.sin(theta/180*Math.PI);
        
        
        double[][] pt = new double[1][2];
        pt[0][0]=lanx_;
        pt[0][1]=lany_;
        
        return pt;
    }
   
   //找数组中的最大值
   private static double findMax(double[] arr)
   {
   	// Double.MIN_VALUE is the smallest positive double, so an array with no positive entry returns
   	// it unchanged.
   	double max = Double.MIN_VALUE;
   	if(arr == null) return 0;
   	for(int i=0;i<arr.length;i++)
   	{
   		if(arr[i] > max) max = arr[i];
   	}
   	
   	return max;
   }
    

    //三角形的顶点按顺时针排列，否则交换第二、第三个顶点及其观测距离
    public static double[][] triPts2PtIndoorLocation(double x1,double y1,double x2,double y2,double x3,double y3,
                                             double len1,double len2,double len3) {
      
        // Swapping anchors 2 and 3 together with their distances makes all later side calls walk
        // the triangle clockwise.
        if(!isClockwiseTriangle(x1,y1,x2,y2,x3,y3))
        {
        	double x_ = x2,y_ = y2;
        	x2 = x3;y2= y3;
        	x3 = x_;y3 = y_;
        	
        	double len_ = len2;
        	len2 = len3;
        	len3 = len_;
        }
            
    	
      double[][] result1 = new double[1][2];
      double[][] result2 = new double[1][2];
      double[][] result3 = new double[1][2];
        
        //三角形三边长
        double len1_ = Math.sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2));
        double len2_ = Math.sqrt((x3-x2)*(x3-x2)+(y3-y2)*(y3-y2));
        double len3_ = Math.sqrt((x3-x1)*(x3-x1)+(y3-y1)*(y3-y1));

        
        
        //定位点与三个顶点连线之间的夹角
        double angle1 = Math.acos((len1 * len1 + len2 * len2 - len1_*len1_) / (2*len1*len2) )*180/Math.PI;
        double angle2 = Math.acos((len2 * len2 + len3 * len3 - len2_*len2_) / (2*len2*len3) )*180/Math.PI;
        double angle3 = Math.acos((len3 * len3 + len1 * len1 - len3_*len3_) / (2*len3*len1) )*180/Math.PI;
        
        //判断定位点是否在三角形内
        double angleSum = angle1 + angle2 + angle3;
        boolean isInTriangle = false;
        // Inside the triangle the three angles add up to 360°, and the threshold of 350 tolerates
        // noisy distances.
        if(angleSum > 350) isInTriangle = true;
        
        if(isInTriangle)
        {
        	//在三角形内，需要看路标点方位角顺时针 开启同向求取p1,p2,p3
        	
        	 result1 = pts2OneIndoorLocation(x1,y1,x2,y2,len1_,len1,len2,true);
             result2 = pts2OneIndoorLocation(x2,y2,x3,y3,len2_,len2,len3,true);
             result3 = pts2OneIndoorLocation(x3,y3,x1,y1,len3_,len3,len1,true);
        }else
        {
            //若定位点不在三角形内 找出最大的观测距离 对其对边开启反向求取
        	double[] lens = new double[3];
            lens[0] = len1;
            lens[1] = len2;
            lens[2] = len3;
            // findMax returns one of the elements itself, so exact equality works, and a tie takes
            // the first matching branch. The side opposite the farthest anchor is solved with
            // reversed rotation.
            if(findMax(lens) == len1)
            {
				   result1 = pts2OneIndoorLocation(x1,y1,x2,y2,len1_,len1,len2,true);
				   result2 = pts2OneIndoorLocation(x2,y2,x3,y3,len2_,len2,len3,false);
				   result3 = pts2OneIndoorLocation(x3,y3,x1,y1,len3_,len3,len1,true);
              }
            else if(findMax(lens) == len2)
            {
            	
            	result1 = pts2OneIndoorLocation(x1,y1,x2,y2,len1_,len1,len2,true);
				result2 = pts2OneIndoorLocation(x2,y2,x3,y3,len2_,len2,len3,true);
				result3 = pts2OneIndoorLocation(x3,y3,x1,y1,len3_,len3,len1,false);
            }
            else if(findMax(lens) == len3)
            {
            	
            	result1 = pts2OneIndoorLocation(x1,y1,x2,y2,len1_,len1,len2,false);
				result2 = pts2OneIndoorLocation(x2,y2,x3,y3,len2_,len2,len3,true);
				result3 = pts2OneIndoorLocation(x3,y3,x1,y1,len3_,len3,len1,true);
            }
        }

        //取p1 p2 p3 之间的中间点为定位点
        double[][] p = new double[1][2];
        // The three candidate points are averaged, so the result is their centroid.
        p[0][0] = (result1[0][0]+result2[0][0]+result3[0][0])/3;
        p[0][1] = (result1[0][1]+result2[0][1]+result3[0][1])/3;
      
        
        return p;
    }
}
