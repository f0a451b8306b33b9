/**
 * Converts a packed RGB colour to L*a*b* once in the constructor, via XYZ with a fixed matrix and
 * the white reference (95.04, 100, 108.89), and keeps the three results for the getters.
 */
public class RGBtoLAB {
	//Fieldの宣言
	private double Ls;
	private double as;
	private double bs;

	//必要最小限の定位置以外省いたRGB→XYZ→L*a*b*への変換
public RGBtoLAB(int RGBColor){
	double Xr = 95.04 ;		//x係数
	double Yr = 100.0 ;		//y係数
	double Zr = 108.89 ;		//z係数
	double x,y,z;				//XYZ値格納
	double xr,yr,zr;			//XYZ/Xr Yr Zr
	double fx,fy,fz;			//if文用

	// The masks keep only the low 24 bits, so any alpha byte is ignored.
	double r = ((RGBColor >> 16)&0xFF) / 255.0 ;
	double g = ((RGBColor >>  8)&0xFF) / 255.0 ;
	double b = ((RGBColor >>  0)&0xFF) / 255.0 ;

	x = 40.9568*r + 35.5041*g + 17.9167*b ;
	y = 21.3389*r + 70.6743*g +  7.9868*b ;
	z =  1.8629*r + 11.6420*g + 91.2367*b ;

	xr=x/Xr;	yr=y/Yr;	zr=z/Zr;

	// Below 0.008856 a linear segment replaces the cube root, so black gives fy = 16/116 and L* =
	// 0, while white gives y of about 100 and L* of about 100.
	if(xr > 0.008856){
	    fx = Math.pow(xr,1.0/3.0);
	} else{
		fx = ((903.3*xr) + 16) /  116;
	}
	if(yr > 0.008856){
		fy = Math.pow(yr,1.0/3.0);
	}else{
			fy = ((903.3*yr) + 16) /  116;
	}
	if(zr > 0.008856){
	    fz = Math.pow(zr,1.0/3.0);
	}else{
		fz = ((903.3*zr) + 16) /  116;
	}
	
	 Ls = 116.0 * fy - 16.0;
	 as = 500.0 * ( fx-fy);
	 bs = 200.0 * ( fy-fz);
}

//各値ゲッタ
public double getL(){
	return Ls;
}
public double getA(){
	return as;
}
public double getB(){
	return bs;
}
}
