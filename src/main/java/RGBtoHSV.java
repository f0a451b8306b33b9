/**
 * Converts one RGB triple to hue in degrees, saturation as 255*(max-min)/max, and value as the
 * largest channel, all computed once in the constructor and read through the getters. The branches
 * find which channel is largest and which is smallest, and that choice picks the hue formula.
 */
public class RGBtoHSV
{
	double red,green,blue,max,min,h,s,v;
	int maxc,minc;


	RGBtoHSV( int r, int g, int b)
	{
		red = r;
		green = g;
		blue = b;
		//最大値最小値の場所を取得
		if(red > green) {
			if(red > blue){
				max = red;
				maxc = 1;
				if(green > blue) {
					min = blue;
					minc = 3;
				}else{
					min = green;
					minc = 2;
				}
			}else{
				max = blue;
				min = green;
				maxc = 3;
				minc = 2;
			}
		}else{
			if(green > blue){
				max = green;
				maxc = 2;
				if(red > blue){
					min = blue;
					minc = 3;
				}else{
					min = red;
					minc = 1;
				}
			}else{
				max = blue;
				min = red;
				maxc = 3;
				minc = 1;
			}
		}
		//H計算
		if(maxc == 1) {
			// For (255, 128, 0), red is max and blue is min, so h = 60*(128/255) ≈ 30.1, s = 255
			// and v = 255.
			h = 60 * ((green-blue)/(max-min));
		}else if(maxc == 2){
			h = 60 * ((blue-red)/(max-min)) + 120;
		}else if(maxc == 3){
			h = 60 * ((red-green)/(max-min)) + 240;
		}
		if(h < 0) h += 360;
		//S計算
		s = 255 * (max-min)/max;
		//V計算
		v = max;
	}

	double getH(){
		return h;
	}

	double getS(){
		return s;
	}

	double getV(){
		return v;
	}

}
